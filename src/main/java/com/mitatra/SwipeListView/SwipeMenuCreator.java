package com.mitatra.SwipeListView;

/**
 * Builds the swipe menu of a SwipeMenuListView row by adding its items.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
