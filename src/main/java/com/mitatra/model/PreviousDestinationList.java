/*
 * Read-only record of one earlier trip, with an address and a coordinate pair for each end. The
 * coordinates are primitive double, so a missing value reads as 0.0 rather than null, and 0.0 is
 * also a real point on the map.
 */
package com.mitatra.model;

/**
 * One earlier trip offered on the destination screen: its pickup and its destination.
 */
public class PreviousDestinationList {

    private String sourceAddress;
    private double sourceLatitude;
    private double sourceLongitude;
    private String destinationAddress;
    private double destinationLatitude;
    private double destinationLongitude;

    public String getSourceAddress() {
        return sourceAddress;
    }

    public double getSourceLatitude() {
        return sourceLatitude;
    }

    public double getSourceLongitude() {
        return sourceLongitude;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public double getDestinationLatitude() {
        return destinationLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }
}
