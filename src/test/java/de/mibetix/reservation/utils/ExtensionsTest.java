/*
 * These tests check the two getOrderedItems overloads in ExtensionsKt using hand-built responses.
 * The first overload filters order items by tag and groups them. The second groups appointments by
 * their formatted day. The helpers item and appointment set only the fields these tests rely on.
 * Each test ends by checking that a response whose childNodes were never assigned gives an empty
 * list.
 */
package de.mibetix.reservation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.mibetix.reservation.api.model.Appointment;
import de.mibetix.reservation.api.model.AppointmentsListResponse;
import de.mibetix.reservation.api.model.OrderItem;
import de.mibetix.reservation.api.model.OrderItemsListResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class ExtensionsTest {

    private static OrderItem item(String tagName, String groupName, String groupSort, int sort) {
        OrderItem item = new OrderItem();
        item.tagName = tagName;
        item.groupName = groupName;
        item.groupSort = groupSort;
        item.sort = sort;
        return item;
    }

    private static Appointment appointment(long begin) {
        Appointment appointment = new Appointment();
        appointment.begin = new Date(begin);
        return appointment;
    }

    @Test
    public void orderItemsOfOneTagAreGroupedInGroupSortAndSortOrder() {
        OrderItemsListResponse response = new OrderItemsListResponse();
        // Of the five items, the product item is dropped. Schnitt, with groupSort "1", comes
        // before Farbe, with "2". Within each group the items run by sort, 3 then 5 and 1 then 2,
        // whatever the input order.
        response.childNodes = Arrays.asList(item("service", "Farbe", "2", 2), item("service", "Schnitt", "1", 5),
                item("product", "Pflege", "0", 1), item("service", "Farbe", "2", 1), item("service", "Schnitt", "1", 3));
        List<List<OrderItem>> groups = ExtensionsKt.getOrderedItems(response, "service");
        assertEquals(2, groups.size());
        assertEquals("Schnitt", groups.get(0).get(0).groupName);
        assertEquals(3, groups.get(0).get(0).sort);
        assertEquals(5, groups.get(0).get(1).sort);
        assertEquals("Farbe", groups.get(1).get(0).groupName);
        assertEquals(1, groups.get(1).get(0).sort);
        assertEquals(2, groups.get(1).get(1).sort);

        assertTrue(ExtensionsKt.getOrderedItems(new OrderItemsListResponse(), "service").isEmpty());
    }

    @Test
    public void appointmentsAreGroupedByFormattedDayInBeginOrder() {
        // Days are formatted in UTC so that the grouping does not depend on the JVM's default
        // zone.
        DateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        long hour = 3_600_000L;
        AppointmentsListResponse response = new AppointmentsListResponse();
        // Begins at 8 h and 10 h after the epoch fall on 1970-01-01 in UTC, and 33 h falls on
        // 1970-01-02. The expected result is therefore two groups, with the early appointment
        // first despite the input order.
        Appointment dayTwo = appointment(33 * hour);
        Appointment dayOneLate = appointment(10 * hour);
        Appointment dayOneEarly = appointment(8 * hour);
        response.childNodes = Arrays.asList(dayOneLate, dayTwo, dayOneEarly);
        assertEquals(Arrays.asList(Arrays.asList(dayOneEarly, dayOneLate), Arrays.asList(dayTwo)),
                ExtensionsKt.getOrderedItems(response, day));

        assertTrue(ExtensionsKt.getOrderedItems(new AppointmentsListResponse(), day).isEmpty());
    }
}
