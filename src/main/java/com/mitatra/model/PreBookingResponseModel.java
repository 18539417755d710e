package com.mitatra.model;

/**
 * Pre-booking check: whether the last trip is paid and which card is on file. Field names as in
 * EstimateFareResponseModel, which carries the same values.
 */
public class PreBookingResponseModel {

    private boolean isPaymentPaid;
    private boolean cardAvailable;
    private String cardNumber;
    private String cardType;
    /**
     * Stripe publishable key.
     */
    private String pkKey;

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public boolean isCardAvailable() {
        return cardAvailable;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getPkKey() {
        return pkKey;
    }
}
