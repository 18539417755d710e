/*
 * Holds the amounts settled when a trip ends: total, invoice total, final amount collected, wallet
 * negative, promo discount used and remaining, credits used and tax, along with the cash and
 * payment status, a message and a count of available rides. Nearly every field is primitive, so
 * unset numbers read as 0 and unset flags as false; availableRides is the one boxed field and can
 * be null. It is plain storage with getters and setters and no checks, so keeping the totals
 * consistent with each other is left to whoever fills it in.
 */
package com.mitatra.model;

public class EndTripProcessModel {
    private double total;
    private double finalAmountCollected;
    private double walletNegative;
    private double remainingPromoDiscount;
    private double invoiceTotal;
    private double promoCodeDiscount;
    private double usedCredits;
    private boolean cashReceived;
    /**
     * An int here while EndTripModel keeps cashCollected as a double, so copying a value across
     * needs a narrowing cast that drops the fraction, e.g. 12.75 becomes 12.
     */
    private int cashCollected;
    private int paymentStatusCode;
    private double amountToCollect;
    private String message;
    /**
     * Boxed, so null can stand apart from a real count of 0.
     */
    private Integer availableRides;

    private double totalTaxAmount;

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public void setFinalAmountCollected(double finalAmountCollected) {
        this.finalAmountCollected = finalAmountCollected;
    }

    public double getWalletNegative() {
        return walletNegative;
    }

    public void setWalletNegative(double walletNegative) {
        this.walletNegative = walletNegative;
    }

    public double getRemainingPromoDiscount() {
        return remainingPromoDiscount;
    }

    public void setRemainingPromoDiscount(double remainingPromoDiscount) {
        this.remainingPromoDiscount = remainingPromoDiscount;
    }

    public double getInvoiceTotal() {
        return invoiceTotal;
    }

    public void setInvoiceTotal(double invoiceTotal) {
        this.invoiceTotal = invoiceTotal;
    }

    public double getPromoCodeDiscount() {
        return promoCodeDiscount;
    }

    public void setPromoCodeDiscount(double promoCodeDiscount) {
        this.promoCodeDiscount = promoCodeDiscount;
    }

    public double getUsedCredits() {
        return usedCredits;
    }

    public void setUsedCredits(double usedCredits) {
        this.usedCredits = usedCredits;
    }

    public boolean isCashReceived() {
        return cashReceived;
    }

    public void setCashReceived(boolean cashReceived) {
        this.cashReceived = cashReceived;
    }

    public int getCashCollected() {
        return cashCollected;
    }

    public void setCashCollected(int cashCollected) {
        this.cashCollected = cashCollected;
    }

    public int getPaymentStatusCode() {
        return paymentStatusCode;
    }

    public void setPaymentStatusCode(int paymentStatusCode) {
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

    public Integer getAvailableRides() {
        return availableRides;
    }

    public void setAvailableRides(Integer availableRides) {
        this.availableRides = availableRides;
    }

    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(double totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }
}
