/*
 * Gson-bound holder for a geocoding response: the JSON "results" array becomes a list of
 * ResultGeoCodeModel entries, each with an address and geometry.
 */
package com.mitatra.googleplacemodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GeoCodeModel {

    @SerializedName("results")
    private ArrayList<ResultGeoCodeModel>resultGeoCodeList;

    public ArrayList<ResultGeoCodeModel> getResultGeoCodeList() {
        return resultGeoCodeList;
    }

    public void setResultGeoCodeList(ArrayList<ResultGeoCodeModel> resultGeoCodeList) {
        this.resultGeoCodeList = resultGeoCodeList;
    }
}
