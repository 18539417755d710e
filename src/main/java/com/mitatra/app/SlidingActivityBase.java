/*
 * Declares what an activity hosting a SlidingMenu offers: setting the view shown behind the
 * content, reaching the menu, toggling or showing content and either menu, and letting the action
 * bar slide.
 */
package com.mitatra.app;

import android.view.View;
import android.view.ViewGroup;

import com.mitatra.lib.SlidingMenu;

public interface SlidingActivityBase {
    public void setBehindContentView(int id);
    public void setBehindContentView(View v);
    public void setBehindContentView(View v, ViewGroup.LayoutParams params);
    public SlidingMenu getSlidingMenu();
    public void toggle();
    public void showContent();
    public void showMenu();
    public void showSecondaryMenu();
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
