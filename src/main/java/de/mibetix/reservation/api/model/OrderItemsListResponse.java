package de.mibetix.reservation.api.model;

/**
 * Pins ListResponse's element type to OrderItem.
 */
public class OrderItemsListResponse extends ListResponse<OrderItem> {
}
