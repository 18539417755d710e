package com.mitatra.model;

/**
 * One place prediction of the place autocomplete answer.
 */
public class GooglePlaceModel {

    private String place_id;
    /**
     * The place as text, which a list of predictions shows.
     */
    private String description;

    public String getPlace_id() {
        return place_id;
    }

    public String getDescription() {
        return description;
    }
}
