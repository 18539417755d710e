package com.mitatra.model;

/**
 * One driver in the passenger's favourite driver list.
 */
public class FavouriteDriverModel {

    private String driverId;
    private String driverName;
    private String carType;
    private String photoUrl;
    private float rating;
    private String status;
    /**
     * Selection on the list screen; not sent by the server.
     */
    private boolean selected;

    public String getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getCarType() {
        return carType;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public float getRating() {
        return rating;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
