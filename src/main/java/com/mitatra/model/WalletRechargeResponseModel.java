package com.mitatra.model;

/**
 * Answer of the wallet recharge (make-payment) call: the id of the recharge order, which the
 * transaction status call then asks about.
 */
public class WalletRechargeResponseModel {

    private String rechargeOrderId;

    public String getRechargeOrderId() {
        return rechargeOrderId;
    }
}
