/*
 * Wraps a list of DriverTopUpHistoryModel entries with a plain getter and setter.
 */
package com.mitatra.model;

import java.util.List;

public class DriverWalletHistoryResponseModel {

    /**
     * The field has no access modifier, so other classes in com.mitatra.model can read or replace
     * it directly without the accessors.
     */
    List<DriverTopUpHistoryModel> driverTopUpHistoryModels;

    public List<DriverTopUpHistoryModel> getDriverTopUpHistoryModels() {
        return driverTopUpHistoryModels;
    }

    public void setDriverTopUpHistoryModels(List<DriverTopUpHistoryModel> driverTopUpHistoryModels) {
        this.driverTopUpHistoryModels = driverTopUpHistoryModels;
    }
}
