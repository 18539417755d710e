package com.mitatra.model;

/**
 * Answer of the booking-request expiry call; status code "201" means the request expired.
 */
public class ExpireResponseModel {

    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }
}
