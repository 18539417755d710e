package com.mitatra.model;

/**
 * The passenger's credit balance answer.
 */
public class CreditModel {

    private double credit;

    public double getCredit() {
        return credit;
    }
}
