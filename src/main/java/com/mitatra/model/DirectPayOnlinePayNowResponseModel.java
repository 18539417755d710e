/*
 * Holds the two URLs a pay-now response returns, a back URL and a payment URL, without changing or
 * checking them.
 */
package com.mitatra.model;

public class DirectPayOnlinePayNowResponseModel {

    private String backUrl;
    private String paymentUrl;

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }
}
