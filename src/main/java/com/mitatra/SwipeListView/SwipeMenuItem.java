/*
 * Holds the look of one swipe menu button; SwipeMenuListView reads these values once, when it
 * builds a row's menu.
 */
package com.mitatra.SwipeListView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a row's swipe menu: its background, icon and width in pixels.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * The icon is looked up at once from the resource id, which is the only use of the stored
     * context.
     */
    public void setIcon(int resId) {
        this.icon = ContextCompat.getDrawable(context, resId);
    }

    public int getWidth() {
        return width;
    }

    /**
     * Pixels; a menu whose widths add up to zero cannot be swiped open.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
