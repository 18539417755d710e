/*
 * Pairs a credit amount with a nested CCAvenueTransactionModel. The amount and the nested object
 * are set and read on their own, and nothing here links the two values.
 */
package com.mitatra.model;

public class CCAvenueWalletTransactionModel {

    /**
     * A primitive double, so it reads 0.0 when never set.
     */
    private double credits;
    private CCAvenueTransactionModel rechargeCcavenueResponseLogModel;

    public double getCredits() {
        return credits;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }

    public CCAvenueTransactionModel getRechargeCcavenueResponseLogModel() {
        return rechargeCcavenueResponseLogModel;
    }

    public void setRechargeCcavenueResponseLogModel(CCAvenueTransactionModel rechargeCcavenueResponseLogModel) {
        this.rechargeCcavenueResponseLogModel = rechargeCcavenueResponseLogModel;
    }

}
