package com.mitatra.model;

/**
 * Answer of the booking call: the new tour on success. A business error (status code 202 for an
 * unpaid earlier trip) carries its text as one string, which the confirm screens show as is.
 */
public class BookingResponseModel {

    private String type;
    private String messages;
    private int statusCode;
    private String tourId;

    public String getType() {
        return type;
    }

    public String getMessages() {
        return messages;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTourId() {
        return tourId;
    }
}
