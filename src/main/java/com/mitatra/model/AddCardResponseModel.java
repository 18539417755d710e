package com.mitatra.model;

/**
 * Answer of the add-card call: the card now stored for the user and the server's message.
 */
public class AddCardResponseModel {

    private String cardNumber;
    private String cardType;
    private String message;
    private boolean cardAvailable;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCardAvailable() {
        return cardAvailable;
    }
}
