package com.zaius.androidsdk;

/**
 * Stand-in for the Zaius marketing SDK, which is not served here. Its calls do nothing; the app
 * makes them only when R.string.zaius_id is set, and that string is left empty.
 */
public final class Zaius {

    private Zaius() {
    }

    public static void setCustomerId(String customerId) throws ZaiusException {
    }

    public static void sendEvent(ZaiusCustomersDimension dimension) throws ZaiusException {
    }
}
