/*
 * Read-only wrapper. The getter returns the stored list itself, not a copy, and returns null if
 * the list was never filled.
 */
package com.mitatra.model;

import java.util.ArrayList;

/**
 * The rental packages on offer.
 */
public class RentalFareListResponseModel {

    private ArrayList<RentalFareModel> rentalFareLists;

    public ArrayList<RentalFareModel> getRentalFareLists() {
        return rentalFareLists;
    }
}
