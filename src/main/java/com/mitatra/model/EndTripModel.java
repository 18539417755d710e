/*
 * Carries the figures and flags that describe a finished trip: distance, waiting time, speed, fare
 * parts, discounts, tax, payment status and collection amounts, plus a message and a destination
 * address. It holds no logic, and every field is read and written only through its own getter and
 * setter pair, so callers can fill it in any order. Primitive fields start at 0 or false, while
 * the boxed Double and Integer fields start as null, which lets a reader tell an unset value from
 * zero only for those boxed fields.
 */
package com.mitatra.model;

public class EndTripModel {

    /**
     * Kept as text rather than a number, unlike the double fare fields, so any arithmetic on it
     * needs parsing first.
     */
    private String distance;
    /**
     * A long, unlike the double duration field, so it holds whole units only.
     */
    private long waitingTime;
    private double avgSpeed;
    private double minimumFare;
    private double distanceFare;
    private double perKmFare;
    private double discount;
    private String tourId;
    private double total;
    private double duration;
    private String charges;
    private String message;
    /**
     * Stored beside cashCollected, but the class never ties the two together, so setting one
     * leaves the other unchanged.
     */
    private boolean cashReceived;
    private double cashCollected;
    /**
     * From here down to walletNegative the fields are boxed, so each stays null until its setter
     * runs, while the primitive fields above read as 0 or false when never set.
     */
    private Integer paymentStatusCode;
    private Double amountToCollect;
    private Double cashToBeCollected;
    private Double invoiceTotal;
    private Double promoCodeDiscount;
    private Double usedCredits;
    private Double remainingPromoDiscount;
    private Double walletNegative;

    /**
     * Primitive, so it reads 0.0 when no tax was ever set, the same as a real zero tax.
     */
    private double totalTaxAmount;

    public Double getWalletNegative() {
        return walletNegative;
    }

    public void setWalletNegative(Double walletNegative) {
        this.walletNegative = walletNegative;
    }

    public Double getRemainingPromoDiscount() {
        return remainingPromoDiscount;
    }

    public void setRemainingPromoDiscount(Double remainingPromoDiscount) {
        this.remainingPromoDiscount = remainingPromoDiscount;
    }

    public Double getUsedCredits() {
        return usedCredits;
    }

    public void setUsedCredits(Double usedCredits) {
        this.usedCredits = usedCredits;
    }

    public Double getPromoCodeDiscount() {
        return promoCodeDiscount;
    }

    public void setPromoCodeDiscount(Double promoCodeDiscount) {
        this.promoCodeDiscount = promoCodeDiscount;
    }

    public Double getInvoiceTotal() {
        return invoiceTotal;
    }

    public void setInvoiceTotal(Double invoiceTotal) {
        this.invoiceTotal = invoiceTotal;
    }

    public Double getCashToBeCollected() {
        return cashToBeCollected;
    }

    public void setCashToBeCollected(Double cashToBeCollected) {
        this.cashToBeCollected = cashToBeCollected;
    }

    public Integer getPaymentStatusCode() {
        return paymentStatusCode;
    }

    public void setPaymentStatusCode(Integer paymentStatusCode) {
        this.paymentStatusCode = paymentStatusCode;
    }

    public double getAmountToCollect() {
        return amountToCollect;
    }

    public void setAmountToCollect(double amountToCollect) {
        this.amountToCollect = amountToCollect;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getCashCollected() {
        return cashCollected;
    }

    public void setCashCollected(double cashCollected) {
        this.cashCollected = cashCollected;
    }

    public boolean isCashReceived() {
        return cashReceived;
    }

    public void setCashReceived(boolean cashReceived) {
        this.cashReceived = cashReceived;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }

    public double getDistanceFare() {
        return distanceFare;
    }

    public void setDistanceFare(double distanceFare) {
        this.distanceFare = distanceFare;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public void setMinimumFare(Double minimumFare) {
        this.minimumFare = minimumFare;
    }

    public double getPerKmFare() {
        return perKmFare;
    }

    public void setPerKmFare(double perKmFare) {
        this.perKmFare = perKmFare;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    /**
     * Unlike every other field this one starts with a value, the text abc, so a reader gets that
     * text rather than null until setDestiAddess is called.
     */
    private String destiAddess = "abc";

    public String getDestiAddess() {
        return destiAddess;
    }

    public void setDestiAddess(String destiAddess) {
        this.destiAddess = destiAddess;
    }

    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(double totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }
}
