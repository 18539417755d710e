/*
 * Callback fired when a favourites row is tapped, passing its model.
 */
package com.mitatra.listeners;

import com.mitatra.model.LocationDetailModel;

public interface FavouriteListOnClick {
    void onFavouriteListItemClickListner(LocationDetailModel locationDetailModel);
}
