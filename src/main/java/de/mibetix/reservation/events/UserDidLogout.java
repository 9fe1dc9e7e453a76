package de.mibetix.reservation.events;

/**
 * Event object: the stored session was deleted.
 */
public class UserDidLogout {
}
