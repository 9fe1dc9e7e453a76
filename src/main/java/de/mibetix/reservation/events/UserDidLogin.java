package de.mibetix.reservation.events;

/**
 * Event object: a session was stored after login.
 */
public class UserDidLogin {
}
