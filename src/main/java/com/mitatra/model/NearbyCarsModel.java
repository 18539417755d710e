package com.mitatra.model;

/**
 * One free car near the passenger. Coordinates come as text.
 */
public class NearbyCarsModel {

    private String carTypeId;
    private String latitude;
    private String longitude;

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
