/*
 * One entry of the geocoding "results" array, filled by Gson. "formatted_address" becomes the
 * display address, and the nested "geometry" object is parsed into a GeoMetryModel; plain getters
 * and setters expose both fields.
 */
package com.mitatra.googleplacemodels;

import com.google.gson.annotations.SerializedName;

public class ResultGeoCodeModel {

    @SerializedName("formatted_address")
    private String formattedAddress;

    @SerializedName("geometry")
    private GeoMetryModel geoMetryModel;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public GeoMetryModel getGeoMetryModel() {
        return geoMetryModel;
    }

    public void setGeoMetryModel(GeoMetryModel geoMetryModel) {
        this.geoMetryModel = geoMetryModel;
    }
}
