/*
 * Read-only holder of the operator's contact details, with no setters. Each phone number comes
 * split into a dialling code and the number.
 */
package com.mitatra.model;

/**
 * The operator's contact details shown on the contact and support screens. Coordinates come as
 * text.
 */
public class ContactUsModel {

    private String phoneNumberOneCode;
    private String phoneNumberOne;
    private String phoneNumberTwoCode;
    private String phoneNumberTwo;
    private String email;
    private String address;
    private String fax;
    /**
     * Text, so a screen must parse it, e.g. "12.97" with Double.parseDouble, before using it as a
     * coordinate. Null or non-numeric text would fail that parse.
     */
    private String latitude;
    private String longitude;

    public String getPhoneNumberOneCode() {
        return phoneNumberOneCode;
    }

    public String getPhoneNumberOne() {
        return phoneNumberOne;
    }

    public String getPhoneNumberTwoCode() {
        return phoneNumberTwoCode;
    }

    public String getPhoneNumberTwo() {
        return phoneNumberTwo;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getFax() {
        return fax;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
