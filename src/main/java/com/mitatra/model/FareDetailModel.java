/*
 * Read-only fare figures for one car type: six doubles with getters only. Any field absent from
 * the filled object reads 0.0, so a zero fare and a missing one look the same.
 */
package com.mitatra.model;

/**
 * Fare table of one car type.
 */
public class FareDetailModel {

    private double initialFare;
    private double perKmFare;
    private double perMinuteFare;
    private double discount;
    private double cancellationCharges;
    private double freeDistance;

    public double getInitialFare() {
        return initialFare;
    }

    public double getPerKmFare() {
        return perKmFare;
    }

    public double getPerMinuteFare() {
        return perMinuteFare;
    }

    public double getDiscount() {
        return discount;
    }

    public double getCancellationCharges() {
        return cancellationCharges;
    }

    public double getFreeDistance() {
        return freeDistance;
    }
}
