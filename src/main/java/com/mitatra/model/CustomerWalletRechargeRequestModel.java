package com.mitatra.model;

/**
 * Wallet top-up request: the amount as typed.
 */
public class CustomerWalletRechargeRequestModel {

    private String amount;

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
