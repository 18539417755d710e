package com.mitatra.model;

/**
 * Answer of the card token service (Stripe's token API): the token id and the card's brand, or,
 * for a declined or invalid card, an error object whose message is shown to the user.
 */
public class StripeTokenModel {

    private String id;
    private CardModel card;
    private ErrorModel error;

    public String getId() {
        return id;
    }

    public CardModel getCard() {
        return card;
    }

    public ErrorModel getError() {
        return error;
    }

    /**
     * The tokenised card as the service describes it, e.g. brand "Visa".
     */
    public static class CardModel {
        private String brand;

        public String getBrand() {
            return brand;
        }
    }

    /**
     * Why the card was not tokenised, e.g. message "Your card was declined.".
     */
    public static class ErrorModel {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
