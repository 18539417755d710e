/*
 * Holds a list of GooglePlaceModel entries as predictions; the getter and setter pass the same
 * list reference, and it is null until set.
 */
package com.mitatra.model;

import java.util.ArrayList;

public class GooglePredictionModel {

    private ArrayList<GooglePlaceModel> predictions;

    public ArrayList<GooglePlaceModel> getPredictions() {
        return predictions;
    }

    public void setPredictions(ArrayList<GooglePlaceModel> predictions) {
        this.predictions = predictions;
    }
}
