/*
 * Carries four coordinates that callers set one at a time. The class has no getters, so nothing
 * reads them back through it.
 */
package com.mitatra.model;

/**
 * Pickup and destination sent to the pickup and destination checks.
 */
public class LocationInputModel {

    /**
     * These are boxed Double, so a coordinate left unset stays null instead of 0.0.
     */
    private Double sLatitude;
    private Double sLongitude;
    private Double dLatitude;
    private Double dLongitude;

    public void setsLatitude(Double sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(Double sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setdLatitude(Double dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(Double dLongitude) {
        this.dLongitude = dLongitude;
    }
}
