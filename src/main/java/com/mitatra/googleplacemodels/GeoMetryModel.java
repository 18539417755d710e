package com.mitatra.googleplacemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The "geometry" of a geocode result; its "location" holds the point's coordinates, which stay
 * null when absent.
 */
public class GeoMetryModel {

    @SerializedName("location")
    private LocationModel locationModel;

    public LocationModel getLocationModel() {
        return locationModel;
    }

    /**
     * A point as Google sends it: "lat" and "lng".
     */
    public static class LocationModel {

        private Double lat;
        private Double lng;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }
}
