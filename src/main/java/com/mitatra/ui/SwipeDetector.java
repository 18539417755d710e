package com.mitatra.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener telling a horizontal swipe from a tap. Set it as a view's OnTouchListener; after
 * the touch ends, swipeDetected() says whether it was a swipe and getAction() in which direction.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * LR: left to right, RL: right to left, None: no swipe.
     */
    public enum Action {
        LR, RL, None
    }

    // Shortest horizontal move that counts as a swipe
    private static final int MIN_DISTANCE_DP = 40;

    private final float minDistance;
    private float downX;
    private float downY;
    private Action action = Action.None;

    public SwipeDetector(Activity activity) {
        minDistance = MIN_DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
    }

    public boolean swipeDetected() {
        return action != Action.None;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                action = Action.None;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // A swipe is a move mostly sideways and longer than the minimum distance
                if (Math.abs(deltaX) > minDistance && Math.abs(deltaX) > Math.abs(deltaY)) {
                    action = deltaX > 0 ? Action.LR : Action.RL;
                }
                break;
            default:
                break;
        }
        // The touch goes on to the view, so taps and item clicks still arrive
        return false;
    }
}
