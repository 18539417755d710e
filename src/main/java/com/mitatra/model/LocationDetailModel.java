/*
 * Stores one saved location: a nickname, latitude and longitude, an id, an address, a place id and
 * an address type, all kept as plain values with no checks.
 */
package com.mitatra.model;

public class LocationDetailModel {

   private String favouriteNickname;
    /**
     * The coordinates are primitive doubles, so an unset location reads as 0.0, 0.0, a valid point
     * that can't be told apart from one really set there; the string fields instead stay null
     * until set.
     */
    private double favouriteLatitude;
    private double favouriteLongitude;
    private String favouriteLocationsId;
    private String favouriteAddress;
    private String favouritePlaceId;
    /**
     * Free text; nothing here limits which values it may take.
     */
    private String addressType;

    public String getFavouriteLocationsId() {
        return favouriteLocationsId;
    }

    public void setFavouriteLocationsId(String favouriteLocationsId) {
        this.favouriteLocationsId = favouriteLocationsId;
    }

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

    public String getFavouritePlaceId() {
        return favouritePlaceId;
    }

    public void setFavouritePlaceId(String favouritePlaceId) {
        this.favouritePlaceId = favouritePlaceId;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }
}
