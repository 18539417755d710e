/*
 * Holds a single recharge order id string, which stays null until its setter runs.
 */
package com.mitatra.model;

public class GetTransactionStatusInputModel {
    private String rechargeOrderId;

    public String getRechargeOrderId() {
        return rechargeOrderId;
    }

    public void setRechargeOrderId(String rechargeOrderId) {
        this.rechargeOrderId = rechargeOrderId;
    }
}
