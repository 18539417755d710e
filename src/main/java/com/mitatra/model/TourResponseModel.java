package com.mitatra.model;

import java.util.ArrayList;

/**
 * One page of a tour list (history or advance bookings).
 */
public class TourResponseModel {

    private ArrayList<TourDetailModel> tourList;

    public ArrayList<TourDetailModel> getTourList() {
        return tourList;
    }
}
