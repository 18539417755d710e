/*
 * Carries the driver's live position, the booking's pickup and destination points, and its status.
 * Setters exist only for the status, the live position and the pickup point, so those are the
 * parts a caller can update in place. The driver details and the destination are fixed once
 * filled.
 */
package com.mitatra.model;

/**
 * Driver position and trip state for the passenger's current booking, from the server or the
 * socket. A latitude or longitude of -1 means no position.
 */
public class DriverLocationModel {

    private String tourId;
    private String userTourId;
    private String status;
    private String firstName;
    private String dPhotoUrl;
    private String carTypeId;
    /**
     * 2 means a card payment.
     */
    private int paymentType;
    /**
     * Check both values against -1 before use. A field never filled reads 0.0 instead, which is a
     * real coordinate and not the no-position mark.
     */
    private double latitude;
    private double longitude;
    private double slatitude;
    private double slongitude;
    /**
     * Destination point with getters only, so unlike the pickup point it cannot be changed after
     * the object is filled.
     */
    private double dlatitude;
    private double dlongitude;

    public String getTourId() {
        return tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getSlatitude() {
        return slatitude;
    }

    public void setSlatitude(double slatitude) {
        this.slatitude = slatitude;
    }

    public double getSlongitude() {
        return slongitude;
    }

    public void setSlongitude(double slongitude) {
        this.slongitude = slongitude;
    }

    public double getDlatitude() {
        return dlatitude;
    }

    public double getDlongitude() {
        return dlongitude;
    }
}
