package com.mitatra.utils;

/**
 * This file contains constants related to bundle data fetch
 */
public interface BundleConstants {

    /**
     * Sender and receiver must use these exact strings as extra keys.
     */
    String CARD_NUMBER = "CARD_NUMBER";
    String MACHINE_ID = "MACHINE_ID";
    String RELEASE_ID = "RELEASE_ID";

    String EMERGENCY_CONTACTS = "EMERGENCY_CONTACTS";

    String PHONE_NUMBER = "PHONE_NUMBER";
}
