package com.mitatra.model;

import java.util.ArrayList;

/**
 * Rental fare details of every car type for one rental package.
 */
public class RentalFareDetailsListResponseModel {

    private ArrayList<RentalFareDetailsModel> rentalFareDetails;

    public ArrayList<RentalFareDetailsModel> getRentalFareDetails() {
        return rentalFareDetails;
    }
}
