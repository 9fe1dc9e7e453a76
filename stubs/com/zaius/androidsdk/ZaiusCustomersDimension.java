package com.zaius.androidsdk;

/**
 * Stand-in for the Zaius SDK's customer data (see Zaius): holds the e-mail it is given.
 */
public class ZaiusCustomersDimension {

    private String email;

    public ZaiusCustomersDimension email(String email) {
        this.email = email;
        return this;
    }
}
