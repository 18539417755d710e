package com.mitatra.model;

/**
 * Answer of the transaction status call: status "SUCCESS" for a paid recharge order, any other
 * status for an unpaid one, and the server's message about it.
 */
public class GetTransactionStatusResponseModel {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
