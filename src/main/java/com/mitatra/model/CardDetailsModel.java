/*
 * Holds card details, some of which Gson maps to and from JSON through @SerializedName. Annotated
 * fields use the key given in the annotation, and the others use their field names.
 */
package com.mitatra.model;

import com.google.gson.annotations.SerializedName;

public class CardDetailsModel {

    @SerializedName("nonceToken")
    private String nonceToken;
    @SerializedName("cardNumber")
    private String cardNumber;
    /**
     * Gson reads and writes this field under the JSON key "expiryMonth", not "validTillMonth". The
     * year field below works the same way with "expiryYear".
     */
    @SerializedName("expiryMonth")
    private String validTillMonth;
    @SerializedName("expiryYear")
    private String validTillYear;
    @SerializedName("cvv")
    private String cvv;
    /**
     * This field has no annotation, so Gson uses the key "stripeToken" even though its accessors
     * are named getToken and setToken.
     */
    private String stripeToken;
    private String cardType;
    /**
     * A separate display string; nothing in this class builds it from the card number, month or
     * year.
     */
    private String cardFormattedInfo;
    private String userId;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getNonceToken() {
        return nonceToken;
    }

    public void setNonceToken(String nonceToken) {
        this.nonceToken = nonceToken;
    }

    public String getCardFormattedInfo() {
        return cardFormattedInfo;
    }

    public void setCardFormattedInfo(String cardFormattedInfo) {
        this.cardFormattedInfo = cardFormattedInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getValidTillYear() {
        return validTillYear;
    }

    public void setValidTillYear(String validTillYear) {
        this.validTillYear = validTillYear;
    }

    public String getValidTillMonth() {
        return validTillMonth;
    }

    public void setValidTillMonth(String validTillMonth) {
        this.validTillMonth = validTillMonth;
    }

    /**
     * Reads stripeToken, so the same value appears as "token" to Java callers and as "stripeToken"
     * in JSON.
     */
    public String getToken() {
        return stripeToken;
    }

    public void setToken(String token) {
        this.stripeToken = token;

    }

}
