package com.mitatra.model;

/**
 * One entry of the driver's side menu: title and the icons for the plain and selected states.
 */
public class MenuItem {

    private String itemTitle;
    private int icon;
    private int iconSelected;

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(int iconSelected) {
        this.iconSelected = iconSelected;
    }
}
