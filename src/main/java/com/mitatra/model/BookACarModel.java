/*
 * Collects one booking request from a run of setter calls. It has no getters, so the object is
 * only built and then sent. Its fields cover the car type, both trip ends as an address plus text
 * coordinates, payment, promo and surge options, links to favourite places, a ride for another
 * person, and outstation or rental mode. No setter checks or links its values, so a caller must
 * set each flag's companion fields itself.
 */
package com.mitatra.model;

/**
 * Booking request posted by the confirm screens. Coordinates travel as text, as the screens build
 * them.
 */
public class BookACarModel {

    /**
     * Primitive flags and numbers start as false or 0, so a setter left uncalled still sends a
     * value. The String fields and surgeRate start as null instead.
     */
    private boolean rideLater;
    private int paymentGatewayId;
    private String carTypeId;
    private String sourceAddress;
    /**
     * Kept as text exactly as the screens format them, e.g. "12.9716", so no number parsing
     * happens here.
     */
    private String sLatitude;
    private String sLongitude;
    private String destinationAddress;
    private String dLatitude;
    private String dLongitude;
    /**
     * 1 cash, 2 card, as chosen on the confirm screen.
     */
    private int paymentType;
    /**
     * promoCodeApplied, promoCodeId and promoDiscount are set independently, and nothing here
     * makes a discount depend on the flag.
     */
    private boolean promoCodeApplied;
    private String promoCodeId;
    private double promoDiscount;
    private boolean surgePriceApplied;
    private String surgePriceId;
    /**
     * Boxed, unlike promoDiscount, so it can stay null when no surge applies, where a primitive
     * would read 0.0.
     */
    private Double surgeRate;
    private String surgeTypeId;
    private String pickupFavouriteLocationsId;
    private String destinationFavouriteLocationsId;
    private String displaySourceName;
    private String displayDestinationName;
    /**
     * The four otherPerson fields only mean something alongside this flag. They stay null when
     * their setters are not called.
     */
    private boolean otherPersonRide;
    private String otherPersonName;
    private String otherPersonPhoneNumberCode;
    private String otherPersonPhoneNumber;
    private String otherPersonEmail;
    private boolean outstation;
    private boolean rental;
    private String rentalFareId;
    private String rideLaterPickupTimeLogs;
    /**
     * charges and distance are text, not numbers, so the caller fixes any rounding or units.
     */
    private String charges;
    private String distance;

    public void setRideLater(boolean rideLater) {
        this.rideLater = rideLater;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    /**
     * The setter name keeps the field's lowercase first letter, so callers use setsLatitude,
     * setsLongitude, setdLatitude and setdLongitude as spelled.
     */
    public void setsLatitude(String sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(String sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setdLatitude(String dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(String dLongitude) {
        this.dLongitude = dLongitude;
    }

    /**
     * Stays 0 if never called, which is neither of the values listed for this field.
     */
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setPromoCodeApplied(boolean promoCodeApplied) {
        this.promoCodeApplied = promoCodeApplied;
    }

    public void setPromoCodeId(String promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public void setPromoDiscount(double promoDiscount) {
        this.promoDiscount = promoDiscount;
    }

    public void setSurgePriceApplied(boolean surgePriceApplied) {
        this.surgePriceApplied = surgePriceApplied;
    }

    public void setSurgePriceId(String surgePriceId) {
        this.surgePriceId = surgePriceId;
    }

    public void setSurgeRate(Double surgeRate) {
        this.surgeRate = surgeRate;
    }

    public void setSurgeTypeId(String surgeTypeId) {
        this.surgeTypeId = surgeTypeId;
    }

    public void setPickupFavouriteLocationsId(String pickupFavouriteLocationsId) {
        this.pickupFavouriteLocationsId = pickupFavouriteLocationsId;
    }

    public void setDestinationFavouriteLocationsId(String destinationFavouriteLocationsId) {
        this.destinationFavouriteLocationsId = destinationFavouriteLocationsId;
    }

    public void setDisplaySourceName(String displaySourceName) {
        this.displaySourceName = displaySourceName;
    }

    public void setDisplayDestinationName(String displayDestinationName) {
        this.displayDestinationName = displayDestinationName;
    }

    public void setOtherPersonRide(boolean otherPersonRide) {
        this.otherPersonRide = otherPersonRide;
    }

    public void setOtherPersonName(String otherPersonName) {
        this.otherPersonName = otherPersonName;
    }

    public void setOtherPersonPhoneNumberCode(String otherPersonPhoneNumberCode) {
        this.otherPersonPhoneNumberCode = otherPersonPhoneNumberCode;
    }

    public void setOtherPersonPhoneNumber(String otherPersonPhoneNumber) {
        this.otherPersonPhoneNumber = otherPersonPhoneNumber;
    }

    public void setOtherPersonEmail(String otherPersonEmail) {
        this.otherPersonEmail = otherPersonEmail;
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

    public void setRideLaterPickupTimeLogs(String rideLaterPickupTimeLogs) {
        this.rideLaterPickupTimeLogs = rideLaterPickupTimeLogs;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
