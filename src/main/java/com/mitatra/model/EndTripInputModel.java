package com.mitatra.model;

/**
 * Request body of the end-trip call, sent by the driver's current job screen: the tour and where
 * the driver ended it. The coordinates stay null (and are left out of the JSON) when no fix is
 * known.
 */
public class EndTripInputModel {

    private String tourId;
    private Double latitude;
    private Double longitude;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
