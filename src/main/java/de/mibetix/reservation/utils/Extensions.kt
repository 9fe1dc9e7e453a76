/*
 * Extension functions turn list responses into nested, ordered lists. Order items are filtered by
 * tag, sorted by groupSort, grouped by groupName, and each group is sorted by sort. Appointments
 * are sorted by begin and grouped by their formatted begin date.
 */
package de.mibetix.reservation.utils

import de.mibetix.reservation.api.model.Appointment
import de.mibetix.reservation.api.model.AppointmentsListResponse
import de.mibetix.reservation.api.model.OrderItem
import de.mibetix.reservation.api.model.OrderItemsListResponse

import java.text.DateFormat

fun selector(p: OrderItem): String = p.groupSort

fun OrderItemsListResponse.getOrderedItems(tagName: String): List<List<OrderItem>> {
    val orderedItems = mutableListOf<List<OrderItem>>()

    // A null childNodes yields an empty list instead of failing.
    if (childNodes != null) {

        val filteredItems = childNodes.filter { it.tagName == tagName }
        val sortedItems = filteredItems.sortedWith { item1, item2 -> item1.groupSort.compareTo(item2.groupSort) }
        // groupBy keeps the order in which keys first appear, so groups follow the smallest
        // groupSort among their items.
        val groups = sortedItems.groupBy { it.groupName }

        for (entry in groups) {
            val items = entry.value.sortedWith { item1, item2 -> item1.sort.compareTo(item2.sort) }
            orderedItems.add(items)
        }

    }

    return orderedItems
}

fun AppointmentsListResponse.getOrderedItems(dateFormat: DateFormat): List<List<Appointment>> {
    val orderedItems = mutableListOf<List<Appointment>>()

    if (childNodes != null) {

        val sortedItems = childNodes.sortedWith { item1, item2 -> item1.begin.compareTo(item2.begin) }

        //group appointments by their formatted begin date
        val groups = sortedItems.groupBy {
            // Grouping follows what dateFormat prints, so a date-only pattern collects one day's
            // appointments per list, each already in begin order.
            dateFormat.format(it.begin)
        }

        for (entry in groups) {
            orderedItems.add(entry.value)
        }

    }

    return orderedItems
}
