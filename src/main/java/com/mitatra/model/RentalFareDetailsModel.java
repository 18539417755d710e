/*
 * Fare terms of one rental package for one car type: included hours and kilometres, a base charge
 * and charges for extra use. Only carTypeId is read-only. The five numeric values each have a
 * setter, so a caller can overwrite any of them after the object is built.
 */
package com.mitatra.model;

/**
 * Fare of one rental package for one car type.
 */
public class RentalFareDetailsModel {

    private String carTypeId;
    /**
     * Whole hours and kilometres, stored as primitive long, so an unset value reads as 0 rather
     * than null.
     */
    private long rentalHours;
    private long rentalKilometer;
    private double rentalCharges;
    /**
     * These charges for use beyond the package are only stored. The class computes no total from
     * them, so any fare arithmetic happens in the code that reads them.
     */
    private double rentalAdditionalKilometerCharges;
    private double rentalAdditionalMinuteCharges;

    public String getCarTypeId() {
        return carTypeId;
    }

    public long getRentalHours() {
        return rentalHours;
    }

    public void setRentalHours(long rentalHours) {
        this.rentalHours = rentalHours;
    }

    public long getRentalKilometer() {
        return rentalKilometer;
    }

    public void setRentalKilometer(long rentalKilometer) {
        this.rentalKilometer = rentalKilometer;
    }

    public double getRentalCharges() {
        return rentalCharges;
    }

    public void setRentalCharges(double rentalCharges) {
        this.rentalCharges = rentalCharges;
    }

    public double getRentalAdditionalKilometerCharges() {
        return rentalAdditionalKilometerCharges;
    }

    public void setRentalAdditionalKilometerCharges(double rentalAdditionalKilometerCharges) {
        this.rentalAdditionalKilometerCharges = rentalAdditionalKilometerCharges;
    }

    public double getRentalAdditionalMinuteCharges() {
        return rentalAdditionalMinuteCharges;
    }

    public void setRentalAdditionalMinuteCharges(double rentalAdditionalMinuteCharges) {
        this.rentalAdditionalMinuteCharges = rentalAdditionalMinuteCharges;
    }
}
