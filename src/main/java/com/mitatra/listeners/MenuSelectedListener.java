/*
 * Callback reporting the selected menu entry by its integer id.
 */
package com.mitatra.listeners;

public interface MenuSelectedListener {
    void onMenuSelected(int menuId);
}
