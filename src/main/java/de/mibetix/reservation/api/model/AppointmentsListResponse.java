package de.mibetix.reservation.api.model;

/**
 * Pins ListResponse's element type to Appointment.
 */
public class AppointmentsListResponse extends ListResponse<Appointment> {
}
