/*
 * Gson-bound holder for an autocomplete-style response. The JSON "predictions" array fills the
 * prediction list, and "status" binds by field name because it has no SerializedName.
 */
package com.mitatra.googleplacemodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaceMapModel {

    @SerializedName("predictions")
    private ArrayList<PredictionModel>predictionList;

    private String status;

    public ArrayList<PredictionModel> getPredictionList() {
        return predictionList;
    }

    public void setPredictionList(ArrayList<PredictionModel> predictionList) {
        this.predictionList = predictionList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
