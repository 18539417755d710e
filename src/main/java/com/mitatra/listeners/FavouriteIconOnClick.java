/*
 * Callback fired when a favourite's icon is tapped, passing that model.
 */
package com.mitatra.listeners;

import com.mitatra.model.LocationDetailModel;

public interface FavouriteIconOnClick {
    void onFavouriteIconClickListner(LocationDetailModel locationDetailModel);
}
