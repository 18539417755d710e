/*
 * Wraps one string holding pickup time data for a later ride, with a plain getter and setter.
 */
package com.mitatra.model;

public class DateTimeModel {

    private String rideLaterPickupTimeLogs;

    public String getRideLaterPickupTimeLogs() {
        return rideLaterPickupTimeLogs;
    }

    public void setRideLaterPickupTimeLogs(String rideLaterPickupTimeLogs) {
        this.rideLaterPickupTimeLogs = rideLaterPickupTimeLogs;
    }
}
