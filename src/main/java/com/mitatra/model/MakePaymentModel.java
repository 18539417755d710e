package com.mitatra.model;

/**
 * Request body of the make-payment call: the credit pack amount and whether it tops up the wallet,
 * e.g. {"amount":2000,"isWallet":true}.
 */
public class MakePaymentModel {

    private int amount;
    private boolean isWallet;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setWallet(boolean isWallet) {
        this.isWallet = isWallet;
    }
}
