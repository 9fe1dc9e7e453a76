/*
 * Carries the session_id that later calls send; hasAcceptedMarketing reads the nested user, so the
 * answer needs one.
 */
package de.mibetix.reservation.api.model;

/**
 * Answer of register, login and isLoggedIn; stored as JSON under @Session.
 */
public class UserSession extends BaseResponse {

    public String session_id;

    public User user;

    public boolean hasAcceptedMarketing() {
        return this.user.hasAcceptedMarketing();
    }
}
