/*
 * Mutable holder of the three values the rating dialog shows. Each value has a getter and a
 * setter, and all three start as null until a caller sets them.
 */
package com.mitatra.model;

/**
 * What the rating dialog shows about the trip to rate.
 */
public class RateDailogModel {

    private String tourId;
    private String firstName;
    private String dPhotoUrl;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public void setdPhotoUrl(String dPhotoUrl) {
        this.dPhotoUrl = dPhotoUrl;
    }
}
