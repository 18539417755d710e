/*
 * Pairs a list of NearbyCarsModel entries, stored as driverList, with a RideShareFareReponseModel;
 * both stay null until set, and the list is passed in and out by reference.
 */
package com.mitatra.model;

import java.util.ArrayList;

public class NearbyCarResponseModel {
    private ArrayList<NearbyCarsModel> driverList ;
    private RideShareFareReponseModel rideShareFareDetails;

    public ArrayList<NearbyCarsModel> getDriverList() {
        return driverList;
    }

    public void setDriverList(ArrayList<NearbyCarsModel> driverList) {
        this.driverList = driverList;
    }

    public RideShareFareReponseModel getRideShareFareDetails() {
        return rideShareFareDetails;
    }

    public void setRideShareFareDetails(RideShareFareReponseModel rideShareFareDetails) {
        this.rideShareFareDetails = rideShareFareDetails;
    }
}
