/*
 * The fields that every answer model inherits; callers check isSuccess before they read the rest.
 */
package de.mibetix.reservation.api.model;

/**
 * Every backend answer carries a tag name, a code and, on failure, a message.
 */
public class BaseResponse {

    public String tagName;

    public int code;

    public String message;

    /**
     * The backend reports a failure with the tag name "error", even inside an HTTP success.
     */
    public boolean isSuccess() {
        // A null tagName, as when the field is absent, counts as success.
        return !"error".equals(this.tagName);
    }
}
