/*
 * Callback for a favourite's delete tap, passing its list position and model.
 */
package com.mitatra.listeners;

import com.mitatra.model.LocationDetailModel;

public interface FavouriteDeleteOnClick {
    void onFavouriteDeleteClickListner(int position,LocationDetailModel locationDetailModel);
}
