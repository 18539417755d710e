package com.mitatra.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row uncovers when swiped, in order; a button's index is its place here.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
