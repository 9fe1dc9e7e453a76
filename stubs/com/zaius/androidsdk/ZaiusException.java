package com.zaius.androidsdk;

/**
 * Stand-in for the Zaius SDK's checked exception (see Zaius).
 */
public class ZaiusException extends Exception {
}
