package de.mibetix.reservation.events;

/**
 * Event object: asks the start to log the user in.
 */
public class DoLogin {
}
