package com.mitatra.model;

/**
 * Answer of the service area check; a non-empty message means the place is not served.
 */
public class LocationServiceModel {

    private String message;

    public String getMessage() {
        return message;
    }
}
