package com.zaius.androidsdk;

/**
 * Stand-in for the Zaius SDK's customer data (see Zaius).
 */
public class ZaiusCustomersDimension {

    /**
     * Ignores the email and returns this unchanged, whereas the SDK's builder records it on the
     * dimension.
     */
    public ZaiusCustomersDimension email(String email) {
        return this;
    }
}
