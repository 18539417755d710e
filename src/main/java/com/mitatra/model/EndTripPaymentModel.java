/*
 * Pairs a payment status code with a message; the code is a primitive int, so it reads 0 when
 * never set, unlike the nullable Integer code in EndTripModel.
 */
package com.mitatra.model;

public class EndTripPaymentModel {
    private int paymentStatusCode;
    private String message;

    public int getPaymentStatusCode() {
        return paymentStatusCode;
    }

    public void setPaymentStatusCode(int paymentStatusCode) {
        this.paymentStatusCode = paymentStatusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
