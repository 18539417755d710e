package com.mitatra.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.lib.SlidingMenu;
import com.mitatra.ui.AbstractFragmentActivity;

/**
 * A screen with a SlidingMenu: its window holds the menu, and setContentView places the layout
 * above the menu while setBehindContentView sets the menu itself.
 */
public class SlidingFragmentActivity extends AbstractFragmentActivity implements SlidingActivityBase {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        slidingMenu.setContent(view);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open menu before anything else
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, slidingMenu, false));
    }

    @Override
    public void setBehindContentView(View v) {
        slidingMenu.setMenu(v);
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        v.setLayoutParams(params);
        slidingMenu.setMenu(v);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void toggle() {
        slidingMenu.toggle();
    }

    @Override
    public void showContent() {
        slidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        slidingMenu.showMenu();
    }

    /**
     * The menu has one side only, so the secondary menu is the same menu.
     */
    @Override
    public void showSecondaryMenu() {
        slidingMenu.showMenu();
    }

    /**
     * The app's theme has no action bar, so there is none to slide with the content.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
    }
}
