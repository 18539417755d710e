/*
 * Holds the driver, car, pickup coordinates and status of the current booking, read through
 * getters. A few setters let a caller overwrite the driver number, the rating and the car fields,
 * the parts that describe the driver and car. Every other field has no setter and is fixed once
 * the object is filled.
 */
package com.mitatra.model;

/**
 * Current booking as the server and the socket report it: driver, car, pickup point and status.
 * Also kept in preferences as the car details of the running trip.
 */
public class BookingStatusResponseModel {

    private String status;
    private String firstName;
    private String fullName;
    private String dPhotoUrl;
    private String driverNumber;
    private String driverPhoneNumberCode;
    /**
     * Sent as text; the screens parse it as a float.
     */
    private String rating;
    private String carTypeId;
    private String modelName;
    private String carColor;
    private String carYear;
    private String carPlateNo;
    /**
     * Primitive doubles, so a missing pickup point reads 0.0 rather than null, and a caller cannot
     * tell an absent value from a real 0.0.
     */
    private double slatitude;
    private double slongitude;
    private boolean surgePriceApplied;
    /**
     * Text here, while the booking request sends the surge rate as a Double, so it must be parsed
     * before any arithmetic.
     */
    private String surgeRate;
    private boolean rental;
    private boolean outstation;

    public String getStatus() {
        return status;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    /**
     * One of the few setters. Together with setRating and the car setters, it lets a caller fill
     * this object itself, field by field.
     */
    public void setDriverNumber(String driverNumber) {
        this.driverNumber = driverNumber;
    }

    public String getDriverPhoneNumberCode() {
        return driverPhoneNumberCode;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarYear() {
        return carYear;
    }

    public void setCarYear(String carYear) {
        this.carYear = carYear;
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }

    public double getSlatitude() {
        return slatitude;
    }

    public double getSlongitude() {
        return slongitude;
    }

    public boolean isSurgePriceApplied() {
        return surgePriceApplied;
    }

    public String getSurgeRate() {
        return surgeRate;
    }

    public boolean isRental() {
        return rental;
    }

    public boolean isOutstation() {
        return outstation;
    }
}
