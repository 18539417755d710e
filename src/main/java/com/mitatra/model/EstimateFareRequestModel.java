/*
 * Built by setter calls and sent as is; it has no getters and checks nothing. Its fields repeat
 * the route and mode fields of the booking request, so a screen that wants the two to agree must
 * fill both from the same choices.
 */
package com.mitatra.model;

/**
 * Fare estimate request: car type, pickup, destination and the options that change the fare.
 * Coordinates travel as text.
 */
public class EstimateFareRequestModel {

    private String carTypeId;
    private String sLatitude;
    private String sLongitude;
    private String dLatitude;
    private String dLongitude;
    /**
     * The code as typed, unlike the booking request, which carries a promo code id and a discount
     * instead.
     */
    private String promoCode;
    private boolean outstation;
    private boolean rental;
    private String rentalFareId;

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public void setsLatitude(String sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(String sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setdLatitude(String dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(String dLongitude) {
        this.dLongitude = dLongitude;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setOutstation(boolean outstation) {
        this.outstation = outstation;
    }

    public void setRental(boolean rental) {
        this.rental = rental;
    }

    public void setRentalFareId(String rentalFareId) {
        this.rentalFareId = rentalFareId;
    }
}
