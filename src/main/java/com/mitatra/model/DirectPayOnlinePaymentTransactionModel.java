package com.mitatra.model;

/**
 * Status of a DirectPayOnline transaction and the server's message about it.
 */
public class DirectPayOnlinePaymentTransactionModel {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
