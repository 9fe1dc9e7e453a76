/*
 * AppModule provides one instance per component, so screens see each other's writes; the fields
 * start false.
 */
package de.mibetix.reservation.order;

/**
 * Order settings shared by the screens; the profile copies the user's flags here.
 */
public class SharedOrderItems {

    public boolean smsReminderActive;

    public boolean emailReminderActive;

    public boolean isPaymentRequired;
}
