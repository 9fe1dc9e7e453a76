package de.mibetix.reservation.api.model;

/**
 * Element of a backend list; no screen here reads its fields yet.
 */
public class PastAppointment {
}
