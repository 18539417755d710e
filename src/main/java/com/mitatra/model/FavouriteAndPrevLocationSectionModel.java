package com.mitatra.model;

import java.util.ArrayList;

/**
 * One labelled section (favourites or previous places) of the location list.
 */
public class FavouriteAndPrevLocationSectionModel {

    private String sectionLabel;
    private ArrayList<LocationDetailModel> itemArrayList;

    public String getSectionLabel() {
        return sectionLabel;
    }

    public ArrayList<LocationDetailModel> getItemArrayList() {
        return itemArrayList;
    }
}
