package com.mitatra.model;

/**
 * Answer of the card authorisation call. No caller reads a field of it yet, so it declares none.
 */
public class AddCardAuthoResponseModel {
}
