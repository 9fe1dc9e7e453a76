package de.mibetix.reservation.api.model;

/**
 * Backend answer; no screen here reads more than BaseResponse yet.
 */
public class PaymentOrderResponse extends BaseResponse {
}
