package com.mitatra.model;

/**
 * Request to add or rename a favourite location. It carries the favourite location fields of
 * LocationDetailModel, plus which end of a trip the place was taken from.
 */
public class AddLocationModel extends LocationDetailModel {

    /**
     * True when the place is a trip's pickup point, false when it is its destination.
     */
    private boolean source;
    /**
     * The tour the place was taken from, when it is saved from an invoice.
     */
    private String tourId;

    public void setSource(boolean source) {
        this.source = source;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }
}
