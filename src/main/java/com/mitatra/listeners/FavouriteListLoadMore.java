/*
 * Callback asking the host to load the given page of favourites.
 */
package com.mitatra.listeners;

public interface FavouriteListLoadMore {
    public void onFavouriteListLoadMoreListner(int pageNo);
}
