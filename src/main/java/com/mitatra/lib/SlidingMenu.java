package com.mitatra.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu lying behind the content. Showing the menu slides the content to the right, uncovering
 * the menu on the left, and sliding it back shows the content again. The menu moves in at
 * behindScrollScale of the content's speed and fades in by fadeDegree; a shadow runs along the
 * content's left edge. With sliding enabled, a swipe to the right from the left margin (or from
 * anywhere, in TOUCHMODE_FULLSCREEN) opens the menu, and a tap on the uncovered content or a swipe
 * to the left closes it. Sliding enabled or not, toggle, showMenu and showContent always work.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int SLIDE_DURATION_MS = 250;
    // Width of the left edge strip where a swipe opens the menu in TOUCHMODE_MARGIN
    private static final int TOUCH_MARGIN_DP = 48;

    /**
     * A listener for the menu's opening, which the menu screens write; no one registers it.
     */
    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout behindFrame;
    private final View shadowView;
    private final FrameLayout aboveFrame;
    private final int touchSlop;
    private final int touchMargin;

    private int behindOffset;
    private float behindScrollScale = 0.33f;
    private float fadeDegree = 0.33f;
    private boolean fadeEnabled = true;
    private int shadowWidth;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean menuShowing;

    private float downX;
    private float downY;
    private boolean trackingOpen;

    public SlidingMenu(Context context) {
        super(context);
        behindFrame = new FrameLayout(context);
        behindFrame.setVisibility(View.GONE);
        shadowView = new View(context);
        aboveFrame = new FrameLayout(context);
        addView(behindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(shadowView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(aboveFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchMargin = (int) (TOUCH_MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the view shown above the menu, the screen's content.
     */
    public void setContent(View view) {
        aboveFrame.removeAllViews();
        aboveFrame.addView(view);
    }

    /**
     * Sets the menu view, uncovered when the content slides away.
     */
    public void setMenu(View view) {
        behindFrame.removeAllViews();
        behindFrame.addView(view);
    }

    /**
     * Sets how much of the content stays in view while the menu is open, as a dimension resource.
     */
    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        LayoutParams params = (LayoutParams) behindFrame.getLayoutParams();
        params.rightMargin = offset;
        behindFrame.setLayoutParams(params);
    }

    /**
     * Sets how fast the menu moves against the content: 0 keeps it still, 1 moves it with the content.
     */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    /**
     * Sets how faded the menu starts as it comes in, from 0 (not faded) to 1 (invisible).
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setShadowDrawable(int resId) {
        shadowView.setBackgroundResource(resId);
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth(getContext().getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
        LayoutParams params = (LayoutParams) shadowView.getLayoutParams();
        params.width = width;
        shadowView.setLayoutParams(params);
        shadowView.setTranslationX(aboveFrame.getTranslationX() - width);
    }

    /**
     * Turns the swipe gestures on or off.
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /**
     * Sets where a swipe may open the menu: TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE.
     */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        int menuWidth = getMenuWidth();
        behindFrame.setVisibility(View.VISIBLE);
        behindFrame.setTranslationX(-menuWidth * behindScrollScale);
        behindFrame.setAlpha(fadeEnabled ? 1 - fadeDegree : 1);
        slideTo(menuWidth, 0, 1, null);
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        slideTo(0, -getMenuWidth() * behindScrollScale, fadeEnabled ? 1 - fadeDegree : 1,
                new HideMenuWhenClosed());
    }

    // Moves the content (with its shadow) and the menu to the given places
    private void slideTo(float contentX, float menuX, float menuAlpha, Runnable endAction) {
        aboveFrame.animate().translationX(contentX).setDuration(SLIDE_DURATION_MS);
        shadowView.animate().translationX(contentX - shadowWidth).setDuration(SLIDE_DURATION_MS);
        behindFrame.animate().translationX(menuX).alpha(menuAlpha).setDuration(SLIDE_DURATION_MS);
        if (endAction != null) {
            behindFrame.animate().withEndAction(endAction);
        }
    }

    private class HideMenuWhenClosed implements Runnable {
        @Override
        public void run() {
            if (!menuShowing) {
                behindFrame.setVisibility(View.GONE);
            }
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps an open menu open at the new width
        if (menuShowing) {
            aboveFrame.animate().cancel();
            shadowView.animate().cancel();
            behindFrame.animate().cancel();
            aboveFrame.setTranslationX(getMenuWidth());
            shadowView.setTranslationX(getMenuWidth() - shadowWidth);
            behindFrame.setTranslationX(0);
            behindFrame.setAlpha(1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                trackingOpen = !menuShowing && touchModeAbove != TOUCHMODE_NONE
                        && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= touchMargin);
                // A touch on the uncovered content is taken to close the menu
                return menuShowing && downX >= aboveFrame.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                // A swipe is taken from the content and acted on at once
                if (isOpenSwipe(ev)) {
                    trackingOpen = false;
                    showMenu();
                    return true;
                }
                if (isCloseSwipe(ev)) {
                    showContent();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                trackingOpen = !menuShowing && touchModeAbove != TOUCHMODE_NONE
                        && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= touchMargin);
                return menuShowing || trackingOpen;
            case MotionEvent.ACTION_MOVE:
                if (isOpenSwipe(ev)) {
                    trackingOpen = false;
                    showMenu();
                } else if (isCloseSwipe(ev)) {
                    showContent();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap on the uncovered content closes the menu
                if (menuShowing && Math.abs(ev.getX() - downX) < touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop
                        && downX >= aboveFrame.getTranslationX()) {
                    showContent();
                }
                trackingOpen = false;
                return true;
            default:
                trackingOpen = false;
                return true;
        }
    }

    // A sideways move to the right that started where the menu may be opened
    private boolean isOpenSwipe(MotionEvent ev) {
        float deltaX = ev.getX() - downX;
        return trackingOpen && deltaX > touchSlop && deltaX > Math.abs(ev.getY() - downY);
    }

    // A sideways move to the left while the menu is open
    private boolean isCloseSwipe(MotionEvent ev) {
        float deltaX = ev.getX() - downX;
        return menuShowing && -deltaX > touchSlop && -deltaX > Math.abs(ev.getY() - downY);
    }
}
