/*
 * Carries a single credit value as a string, with one plain getter and setter.
 */
package com.mitatra.model;

public class CreditApiModel {

    private String taxijetCredits;

    public String getTaxijetCredits() {
        return taxijetCredits;
    }

    public void setTaxijetCredits(String taxijetCredits) {
        this.taxijetCredits = taxijetCredits;
    }
}
