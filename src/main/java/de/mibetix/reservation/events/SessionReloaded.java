package de.mibetix.reservation.events;

/**
 * Event object: the start refreshed the stored session.
 */
public class SessionReloaded {
}
