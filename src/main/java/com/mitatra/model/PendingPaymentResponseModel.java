package com.mitatra.model;

/**
 * Pending payment answer: the unpaid tour and the CCAvenue credentials to pay it with.
 */
public class PendingPaymentResponseModel {

    private PendingPaymentDetailsModel pendingPaymentDetails;
    private CCAvenueCredentialsModel ccAvenueDetails;

    public PendingPaymentDetailsModel getPendingPaymentDetails() {
        return pendingPaymentDetails;
    }

    public CCAvenueCredentialsModel getCcAvenueDetails() {
        return ccAvenueDetails;
    }
}
