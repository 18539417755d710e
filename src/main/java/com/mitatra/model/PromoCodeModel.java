package com.mitatra.model;

/**
 * A promo code applied to a fare estimate; mode tells whether the discount is a percentage or an
 * amount.
 */
public class PromoCodeModel {

    private String promoCode;
    private String mode;
    private double discount;

    public String getPromoCode() {
        return promoCode;
    }

    public String getMode() {
        return mode;
    }

    public double getDiscount() {
        return discount;
    }
}
