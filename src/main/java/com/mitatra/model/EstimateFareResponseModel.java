/*
 * Gathers the results of a fare estimate: two fare detail objects, promo code data, surge pricing,
 * the car type, currency, distance, the stored card, a booking time window, payment and mode
 * flags, and the estimate both with and without discount. It only stores values and computes
 * nothing from one field to another. The discount, the two estimate figures and the fare details
 * must therefore be kept in step by the code that fills them in.
 */
package com.mitatra.model;

public class EstimateFareResponseModel {
    /**
     * carFare and carFareDetails are two separate FareDetailModel references that the class never
     * links, so setting one leaves the other as it was, null by default.
     */
    private FareDetailModel carFare;
    private PromoCodeModel promoCodeModel;
    private boolean isSurgePriceApplied;
    private FareDetailModel carFareDetails;
    private boolean isPromoCodeApplied;
    private String promoCodeId;
    private double distanceInMeters;
    private double discount;
    private String carTypeId;
    private boolean cardAvailable;
    private String currency;
    private String promoCode;
    private String multicitySurgePricingId;
    /**
     * Boxed, so null can mark that no surge rate was set, while the primitive isSurgePriceApplied
     * defaults to false.
     */
    private Double surgeRate;
    private String cardType;
    private String cardNumber;
    private String pkKey;
    /**
     * Minimum and maximum are stored as given, and no setter checks that the minimum is at most
     * the maximum.
     */
    private int minBookingTime;
    private int maxBookingTime;
    private boolean isPaymentPaid;
    private String surgeTypeId;
    private String mode;
    private double estimateFareWithoutDiscount;
    private double estimateFareWithDiscount;

    public double getEstimateFareWithoutDiscount() {
        return estimateFareWithoutDiscount;
    }

    public void setEstimateFareWithoutDiscount(double estimateFareWithoutDiscount) {
        this.estimateFareWithoutDiscount = estimateFareWithoutDiscount;
    }

    public double getEstimateFareWithDiscount() {
        return estimateFareWithDiscount;
    }

    public void setEstimateFareWithDiscount(double estimateFareWithDiscount) {
        this.estimateFareWithDiscount = estimateFareWithDiscount;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * The accessor drops the is prefix of the field isPromoCodeApplied, the same pattern used for
     * isSurgePriceApplied and isPaymentPaid, so a mapping by field name and a mapping by accessor
     * name see different names.
     */
    public boolean isPromoCodeApplied() {
        return isPromoCodeApplied;
    }

    public void setPromoCodeApplied(boolean promoCodeApplied) {
        isPromoCodeApplied = promoCodeApplied;
    }

    public String getPromoCodeId() {
        return promoCodeId;
    }

    public void setPromoCodeId(String promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public PromoCodeModel getPromoCodeModel() {
        return promoCodeModel;
    }

    public void setPromoCodeModel(PromoCodeModel promoCodeModel) {
        this.promoCodeModel = promoCodeModel;
    }

    public FareDetailModel getCarFare() {
        return carFare;
    }

    public void setCarFare(FareDetailModel carFare) {
        this.carFare = carFare;
    }

    public boolean isSurgePriceApplied() {
        return isSurgePriceApplied;
    }

    public void setSurgePriceApplied(boolean surgePriceApplied) {
        isSurgePriceApplied = surgePriceApplied;
    }

    /**
     * Returns the multicitySurgePricingId field, so code that maps by field name sees that name
     * while code that maps by accessor sees surgePriceId.
     */
    public String getSurgePriceId() {
        return multicitySurgePricingId;
    }

    public void setSurgePriceId(String multicitySurgePricingId) {
        this.multicitySurgePricingId = multicitySurgePricingId;
    }

    public FareDetailModel getCarFareDetails() {
        return carFareDetails;
    }

    public void setCarFareDetails(FareDetailModel carFareDetails) {
        this.carFareDetails = carFareDetails;
    }

    public Double getSurgeRate() {
        return surgeRate;
    }

    public void setSurgeRate(Double surgeRate) {
        this.surgeRate = surgeRate;
    }

    public boolean isCardAvailable() {
        return cardAvailable;
    }

    public void setCardAvailable(boolean cardAvailable) {
        this.cardAvailable = cardAvailable;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPkKey() {
        return pkKey;
    }

    public void setPkKey(String pkKey) {
        this.pkKey = pkKey;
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

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public void setPaymentPaid(boolean paymentPaid) {
        isPaymentPaid = paymentPaid;
    }

    public String getSurgeTypeId() {
        return surgeTypeId;
    }

    public void setSurgeTypeId(String surgeTypeId) {
        this.surgeTypeId = surgeTypeId;
    }
}
