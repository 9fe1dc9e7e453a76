/*
 * A salon row from getSaloonsList; its saloonNo goes with every later call that needs a salon.
 */
package de.mibetix.reservation.api.model;

/**
 * Stored as JSON under @SelectedSalon once the user picks it.
 */
public class Salon {

    public int saloonNo;

    public String name;

    public boolean isMarketingEnabled;

    /**
     * The salon list labels its rows with toString.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
