/*
 * Shows the saved favourite locations by handing them unchanged to LocationListAdapter, which
 * draws every row; nothing here changes that behaviour.
 */
package com.mitatra.adapter;

import android.content.Context;

import com.mitatra.model.FavouriteLocationModel;

import java.util.ArrayList;

/**
 * The favourite-locations list; the same rows as LocationListAdapter.
 */
public class FavouriteLocationsAdapter extends LocationListAdapter {

    public FavouriteLocationsAdapter(Context context, ArrayList<FavouriteLocationModel> favouriteLocationModels) {
        super(context, favouriteLocationModels);
    }
}
