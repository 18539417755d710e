package com.mitatra.model;

/**
 * Answer of the cancellation-charges check; the message is shown to the user before a cancel.
 */
public class ChargesModel {

    private String message;

    public String getMessage() {
        return message;
    }
}
