/*
 * One order entry with its tag, its group name and two sort keys.
 */
package de.mibetix.reservation.api.model;

public class OrderItem {

    public String tagName;

    public String groupName;

    public String groupSort;

    public int sort;
}
