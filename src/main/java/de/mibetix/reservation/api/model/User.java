/*
 * Holds a user's profile as Gson maps it; the hyphenated reminder and payment keys become boolean
 * flags.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class User {

    public String firstname;

    public String lastname;

    public String title;

    public String phone;

    public String mobile;

    private String accepted_marketing;

    @SerializedName("reminder-sms")
    public boolean smsReminderActive;

    @SerializedName("reminder-email")
    public boolean emailReminderActive;

    @SerializedName("payment-required")
    public boolean isPaymentRequired;

    public int salutation_no;

    /**
     * Only the exact string ACCEPTED counts; null or any other spelling, including lowercase,
     * yields false.
     */
    boolean hasAcceptedMarketing() {
        return this.accepted_marketing != null && this.accepted_marketing.equals("ACCEPTED");
    }
}
