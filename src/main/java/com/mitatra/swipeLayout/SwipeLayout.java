/*
 * Slides the front child along its translationX between 0 (closed) and minus the behind view's
 * measured width (open), while the view behind stays fixed at the right edge. onMeasure sizes the
 * front to the whole layout and the behind view to its own width, and onLayout places both. The
 * two touch methods share downX, downY, startOffset and dragging, and leave the start of a drag to
 * startDragIfSideways. On release the drag settles through open or close, which move the front
 * through moveFront and call the listener only when the state actually changes.
 */
package com.mitatra.swipeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A layout of two children: the first lies behind, against the right edge, and the second is the
 * front view covering the row. Dragging the front view to the left uncovers the view behind; let
 * go past half the behind view's width it stays open, otherwise it closes. A locked layout does
 * not drag.
 */
public class SwipeLayout extends ViewGroup {

    /**
     * Length of the slide that moveFront runs when open or close is asked to animate.
     */
    private static final int SETTLE_DURATION_MS = 200;

    /**
     * Told when the layout settles open or closed.
     */
    interface SwipeListener {
        void onOpened(SwipeLayout layout);

        void onClosed(SwipeLayout layout);
    }

    /**
     * Sideways distance in pixels that the finger must pass before a drag starts, taken from the
     * system so that it scales with screen density.
     */
    private final int touchSlop;
    /**
     * When true, both touch methods return false at once, so touches pass straight to the children
     * and the parent.
     */
    private boolean lockDrag;
    /**
     * Set only by open and close; onLayout reads it to put the front back at the open offset.
     */
    private boolean open;
    private SwipeListener swipeListener;

    /**
     * Gesture state, reset on each ACTION_DOWN. startOffset is the front's translation when the
     * drag began, so a drag from an open layout continues from there instead of jumping back to 0.
     */
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Child 0 is the behind view only when there is another child; a single child is the front and
     * has nothing to uncover.
     */
    private View getBehindView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getFrontView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * 0 without a behind view, which also makes the open offset 0.
     */
    private int getBehindWidth() {
        View behind = getBehindView();
        return behind == null ? 0 : behind.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View front = getFrontView();
        View behind = getBehindView();
        int width = 0;
        int height = 0;
        if (front != null) {
            measureChild(front, widthMeasureSpec, heightMeasureSpec);
            width = front.getMeasuredWidth();
            height = front.getMeasuredHeight();
        }
        // resolveSize fits the front's wish into the parent's spec: EXACTLY uses the spec size,
        // AT_MOST caps the wish and UNSPECIFIED keeps it.
        width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
        if (front != null) {
            // The front view fills the layout
            front.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (behind != null) {
            // The behind view keeps its own width, within the layout's, at the layout's height
            LayoutParams params = behind.getLayoutParams();
            // For example, in a layout 1080 px wide a width of 300 gives exactly 300, 2000 is
            // capped to exactly 1080, MATCH_PARENT gives exactly 1080, and WRAP_CONTENT lets the
            // view choose up to 1080.
            int behindWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(Math.min(params.width, width), MeasureSpec.EXACTLY)
                    : params.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            behind.measure(behindWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View behind = getBehindView();
        if (behind != null) {
            // Right-aligned: with a layout width of 1080 and a behind width of 300, it spans 780
            // to 1080, the strip the front uncovers when shifted by -300.
            behind.layout(width - behind.getMeasuredWidth(), 0, width, height);
        }
        View front = getFrontView();
        if (front != null) {
            front.layout(0, 0, width, height);
            // The behind width may have just been measured again, so the open offset is set anew
            // from it.
            if (open) {
                front.setTranslationX(-getBehindWidth());
            }
        }
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    /**
     * Uncovers the view behind, sliding or at once.
     */
    public void open(boolean animate) {
        // The state change and the listener call happen at once, even while the slide is still
        // animating.
        moveFront(-getBehindWidth(), animate);
        if (!open) {
            open = true;
            if (swipeListener != null) {
                swipeListener.onOpened(this);
            }
        }
    }

    /**
     * Covers the view behind again, sliding or at once.
     */
    public void close(boolean animate) {
        moveFront(0, animate);
        if (open) {
            open = false;
            if (swipeListener != null) {
                swipeListener.onClosed(this);
            }
        }
    }

    private void moveFront(float offset, boolean animate) {
        View front = getFrontView();
        if (front == null) {
            return;
        }
        // Cancelling first keeps an earlier slide from finishing later and overriding this offset.
        front.animate().cancel();
        if (animate) {
            front.animate().translationX(offset).setDuration(SETTLE_DURATION_MS);
        } else {
            front.setTranslationX(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || getBehindView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            // Only records the start point; returning false lets a child take the touch, so taps
            // on the front still work.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the child gets ACTION_CANCEL and the rest of the gesture
                // comes to onTouchEvent.
                return startDragIfSideways(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag || getBehindView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Claims the gesture, so that later moves and the release reach this method when
                // no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfSideways(ev)) {
                    // For example, with a behind width of 300 and a drag begun closed (startOffset
                    // 0), a finger 120 px left of downX gives -120, clamped to the range -300 to
                    // 0.
                    float offset = startOffset + ev.getX() - downX;
                    getFrontView().setTranslationX(Math.max(-getBehindWidth(), Math.min(0, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap with no sideways move leaves dragging false and moves nothing.
                if (dragging) {
                    dragging = false;
                    // Settles open when more than half of the view behind shows
                    if (-getFrontView().getTranslationX() > getBehindWidth() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    // Starts dragging once the finger has moved far enough, mostly sideways
    private boolean startDragIfSideways(MotionEvent ev) {
        // Once started, a drag lasts to the end of the gesture, even if the finger later moves
        // mostly up or down.
        if (dragging) {
            return true;
        }
        float deltaX = ev.getX() - downX;
        float deltaY = ev.getY() - downY;
        // The move must pass the slop and be more sideways than vertical, so a vertical scroll in
        // a list is not taken.
        if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
            dragging = true;
            // Read before the running slide is cancelled, so the drag starts from where the front
            // is drawn now.
            startOffset = getFrontView().getTranslationX();
            getFrontView().animate().cancel();
            if (getParent() != null) {
                // Keeps a scrolling parent from taking the gesture back for the rest of this
                // touch.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }
}
