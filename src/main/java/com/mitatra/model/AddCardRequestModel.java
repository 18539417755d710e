/*
 * Holds the three string values an add-card request carries: a card number, a nonce token and a
 * card type. Each field has a plain getter and setter that store and return the value with no
 * checks.
 */
package com.mitatra.model;

public class AddCardRequestModel {

    private String cardNumber;
    private String nonceToken;
    private String cardType;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getNonceToken() {
        return nonceToken;
    }

    public void setNonceToken(String nonceToken) {
        this.nonceToken = nonceToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
