/*
 * Names a concrete list response whose entries are Salutation objects, usable directly as a call's
 * response type.
 */
package de.mibetix.reservation.api.model;

public class SalutationListResponse extends ListResponse<Salutation> {
}
