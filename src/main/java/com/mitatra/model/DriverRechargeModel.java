/*
 * Holds a ride count and a per-ride fare as boxed values, which are null until set.
 */
package com.mitatra.model;

public class DriverRechargeModel {

    private Integer noOfRides;
    /**
     * A Double here, unlike the Integer perRideFare in DriverRechargeHistoryListModel.
     */
    private Double perRideFare;

    public Double getPerRideFare() {
        return perRideFare;
    }

    public void setPerRideFare(Double perRideFare) {
        this.perRideFare = perRideFare;
    }

    public Integer getNoOfRides() {
        return noOfRides;
    }

    public void setNoOfRides(Integer noOfRides) {
        this.noOfRides = noOfRides;
    }
}
