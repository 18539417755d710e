package com.mitatra.model;

/**
 * Wallet balance answer of the wallet top-up screen.
 */
public class CustomerWalletBalanceResponseModel {

    private double credit;

    public double getCredit() {
        return credit;
    }
}
