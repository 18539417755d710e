/*
 * Describes one stored card: its number, holder name, an id and whether it is the default card.
 */
package com.mitatra.model;

public class MultipleCardDetailsModel {
    private String cardNumber;
    private String cardHolderName;
    private boolean isDefault;
    private String userCreditCardDetailsId;

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Sets only this card's flag, and nothing here clears the flag on other cards, so keeping a
     * single default across a list is up to the caller.
     */
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getUserCreditCardDetailsId() {
        return userCreditCardDetailsId;
    }

    public void setUserCreditCardDetailsId(String userCreditCardDetailsId) {
        this.userCreditCardDetailsId = userCreditCardDetailsId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

}
