package com.mitatra.model;

/**
 * What the payment status screen hands on after a DirectPayOnline payment completes: the tour and
 * its driver.
 */
public class DirectPayOnlinePaymentCompletedResponseModel {

    private String tourId;
    private String driverName;
    private String driverPhotoUrl;

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverPhotoUrl(String driverPhotoUrl) {
        this.driverPhotoUrl = driverPhotoUrl;
    }
}
