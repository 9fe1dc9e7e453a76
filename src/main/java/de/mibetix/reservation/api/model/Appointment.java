/*
 * An answer element that holds an appointment's start; Gson parses begin into a Date.
 */
package de.mibetix.reservation.api.model;

import java.util.Date;

public class Appointment {

    public Date begin;
}
