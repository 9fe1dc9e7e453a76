/*
 * Carries one flag telling whether the salon changed; the no-argument constructor leaves it false.
 */
package de.mibetix.reservation.events;

public class ReloadSession {

    private boolean changedSaloon = false;

    public ReloadSession() {
    }

    public ReloadSession(boolean changedSaloon) {
        this.changedSaloon = changedSaloon;
    }

    public boolean isChangedSaloon() {
        return changedSaloon;
    }
}
