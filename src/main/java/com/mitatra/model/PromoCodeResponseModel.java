package com.mitatra.model;

/**
 * Promo code answer. The screens only declare a field of this type, so it declares no members.
 */
public class PromoCodeResponseModel {
}
