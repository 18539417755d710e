/*
 * Pairs a per-ride fare with a list of voucher history entries, both held and returned as given.
 */
package com.mitatra.model;

import java.util.ArrayList;

public class DriverRechargeHistoryListModel {

    /**
     * Held as an Integer here, while DriverRechargeModel keeps its perRideFare as a Double. A
     * value with a fraction cannot be stored in this field.
     */
    private Integer perRideFare;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through the
     * getter. The field is null until set.
     */
    private ArrayList<DriverRechargeHistoryModel> driverVouchersHistory;

    public Integer getPerRideFare() {
        return perRideFare;
    }

    public void setPerRideFare(Integer perRideFare) {
        this.perRideFare = perRideFare;
    }

    public ArrayList<DriverRechargeHistoryModel> getDriverVouchersHistory() {
        return driverVouchersHistory;
    }

    public void setDriverVouchersHistory(ArrayList<DriverRechargeHistoryModel> driverVouchersHistory) {
        this.driverVouchersHistory = driverVouchersHistory;
    }
}
