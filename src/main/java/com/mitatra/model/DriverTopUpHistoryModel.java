package com.mitatra.model;

/**
 * One wallet top-up in a wallet history list.
 */
public class DriverTopUpHistoryModel {

    /**
     * Time in milliseconds, as text; "" or "null" when unknown.
     */
    private String createdAt;
    private double amount;
    private String transactionStatus;

    public String getCreatedAt() {
        return createdAt;
    }

    public double getAmount() {
        return amount;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }
}
