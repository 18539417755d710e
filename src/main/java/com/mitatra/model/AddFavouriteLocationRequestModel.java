/*
 * Carries one favourite place as a nickname, an address type, a coordinate pair and an address
 * string. All values pass through plain getters and setters without validation or conversion.
 */
package com.mitatra.model;

public class AddFavouriteLocationRequestModel {

    private String favouriteNickname;
    private String addressType;
    /**
     * The coordinates are primitive doubles, so a location whose coordinates were never set reads
     * as 0.0, 0.0 rather than null. Callers cannot tell a missing coordinate from a real zero.
     */
    private double favouriteLatitude;
    private double favouriteLongitude;
    private String favouriteAddress;

    public String getFavouriteNickname() {
        return favouriteNickname;
    }

    public void setFavouriteNickname(String favouriteNickname) {
        this.favouriteNickname = favouriteNickname;
    }

    public double getFavouriteLatitude() {
        return favouriteLatitude;
    }

    public void setFavouriteLatitude(double favouriteLatitude) {
        this.favouriteLatitude = favouriteLatitude;
    }

    public double getFavouriteLongitude() {
        return favouriteLongitude;
    }

    public void setFavouriteLongitude(double favouriteLongitude) {
        this.favouriteLongitude = favouriteLongitude;
    }

    public String getFavouriteAddress() {
        return favouriteAddress;
    }

    public void setFavouriteAddress(String favouriteAddress) {
        this.favouriteAddress = favouriteAddress;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }
}
