package com.mitatra.models;

/**
 * One origin-destination pair of a Google distance matrix answer: its status and the distance
 * (metres) and duration (seconds) of the route.
 */
public class ElementModel {

    private String status;
    private ValueModel distance;
    private ValueModel duration;

    public String getStatus() {
        return status;
    }

    public ValueModel getDistance() {
        return distance;
    }

    public ValueModel getDuration() {
        return duration;
    }

    /**
     * A distance or duration: the value in metres or seconds.
     */
    public static class ValueModel {

        private double value;

        public double getValue() {
            return value;
        }
    }
}
