/*
 * Wraps a single DirectPayOnlinePendingPaymentDetailsModel, which stays null until it is set.
 */
package com.mitatra.model;

public class DirectPayOnlinePendingPaymentResponseModel {

    private DirectPayOnlinePendingPaymentDetailsModel pendingPaymentDetails;

    public DirectPayOnlinePendingPaymentDetailsModel getPendingPaymentDetails() {
        return pendingPaymentDetails;
    }

    public void setPendingPaymentDetails(DirectPayOnlinePendingPaymentDetailsModel pendingPaymentDetails) {
        this.pendingPaymentDetails = pendingPaymentDetails;
    }
}
