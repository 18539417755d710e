/*
 * Bundles booking and payment settings: the allowed booking time range, region and country ids,
 * stored card details and whether a card is available, wallet balance and minimum recharge, a
 * fixed fare, a distance type, a currency symbol, fare details and a payment gateway id. It is
 * plain storage with getters and setters only, and it enforces no relation between any of the
 * values.
 */
package com.mitatra.model;

public class MinMaxTimeModel {
    private CardDetailsModel userCardDetails;
    /**
     * Stored as given, since no setter checks that minBookingTime is at most maxBookingTime, so
     * callers must keep the order themselves.
     */
    private int minBookingTime;
    private int maxBookingTime;
    private String multicityCityRegionId;
    private boolean isCardAvailable;
    /**
     * walletAmount and minimumRechargeAmount are independent doubles, and any comparison between
     * them, e.g. whether 40.0 falls below a minimum of 50.0, is left to the caller.
     */
    private double walletAmount;
    private double minimumRechargeAmount;
    private double fixedFare;
    private String distanceType;
    private String currencySymbol;
    /**
     * Null until set; nothing here derives it from fixedFare.
     */
    private FareDetailModel carFare;


    /**
     * Both ids are primitive ints, so an unset id reads as 0 rather than null, while
     * multicityCityRegionId is a string and stays null until set.
     */
    private int paymentGatewayId;

    private int multicityCountryId;

    public double getFixedFare() {
        return fixedFare;
    }

    public void setFixedFare(double fixedFare) {
        this.fixedFare = fixedFare;
    }

    public double getMinimumRechargeAmount() {
        return minimumRechargeAmount;
    }

    public void setMinimumRechargeAmount(double minimumRechargeAmount) {
        this.minimumRechargeAmount = minimumRechargeAmount;
    }

    public double getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(double walletAmount) {
        this.walletAmount = walletAmount;
    }

    public String getDistanceType() {
        return distanceType;
    }

    public void setDistanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    public CardDetailsModel getUserCardDetails() {
        return userCardDetails;
    }

    public void setUserCardDetails(CardDetailsModel userCardDetails) {
        this.userCardDetails = userCardDetails;
    }

    public int getPaymentGatewayId() {
        return paymentGatewayId;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public int getMulticityCountryId() {
        return multicityCountryId;
    }

    public void setMulticityCountryId(int multicityCountryId) {
        this.multicityCountryId = multicityCountryId;
    }

    public FareDetailModel getCarFare() {
        return carFare;
    }

    public void setCarFare(FareDetailModel carFare) {
        this.carFare = carFare;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getMulticityCityRegionId() {
        return multicityCityRegionId;
    }

    public void setMulticityCityRegionId(String multicityCityRegionId) {
        this.multicityCityRegionId = multicityCityRegionId;
    }

    public boolean isCardAvailable() {
        return isCardAvailable;
    }

    public void setCardAvailable(boolean cardAvailable) {
        isCardAvailable = cardAvailable;
    }

    public int getMinBookingTime() {
        return minBookingTime;
    }

    public void setMinBookingTime(int minBookingTime) {
        this.minBookingTime = minBookingTime;
    }

    public int getMaxBookingTime() {
        return maxBookingTime;
    }

    public void setMaxBookingTime(int maxBookingTime) {
        this.maxBookingTime = maxBookingTime;
    }
}
