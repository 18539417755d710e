/*
 * Read-only package entry identified by rentalFareId. The hour and kilometre counts are primitive
 * long, so unset values read as 0.
 */
package com.mitatra.model;

/**
 * One rental package: hours and kilometres included.
 */
public class RentalFareModel {

    private String rentalFareId;
    private long rentalHours;
    private long rentalKilometer;

    public String getRentalFareId() {
        return rentalFareId;
    }

    public long getRentalHours() {
        return rentalHours;
    }

    public long getRentalKilometer() {
        return rentalKilometer;
    }
}
