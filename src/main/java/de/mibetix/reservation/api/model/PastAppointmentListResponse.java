package de.mibetix.reservation.api.model;

/**
 * Pins ListResponse's element type to PastAppointment.
 */
public class PastAppointmentListResponse extends ListResponse<PastAppointment> {
}
