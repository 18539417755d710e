/*
 * Makes rows swipeable by wrapping the caller's adapter, so that each adapter view sits inside a
 * MenuRow, in front of the buttons that the creator adds to a new SwipeMenu. A touch is tracked
 * across both touch methods: the down records the row under the finger and closes any other open
 * row. A move that goes sideways past the touch slop starts a swipe, each later move drags the
 * row, and the lift settles it open or shut. openRow is the one state shared by the list and its
 * rows, and it is kept so that at most one row stays open. The creator and the direction are read
 * only when a row is first built, so set them before setAdapter.
 */
package com.mitatra.SwipeListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide sideways to uncover a menu of buttons built for each row by the
 * SwipeMenuCreator. A row left past half its menu's width stays open; touching another row
 * closes it. A click on a button reports the row's position, its menu and the button's index;
 * the row then closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    /** Rows slide to the left, uncovering the menu on the right. */
    public static final int DIRECTION_LEFT = 1;
    /** Rows slide to the right, uncovering the menu on the left. */
    public static final int DIRECTION_RIGHT = -1;

    /**
     * Duration of the slide when a row settles after the lift, or closes because another row was
     * touched or a button was clicked.
     */
    private static final int SETTLE_DURATION_MS = 200;

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the row's menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Used only when a new row is built; reused rows keep their first menu. Null gives empty
     * menus, which cannot be swiped.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;
    /**
     * Pixels the finger must travel sideways before a touch counts as a swipe; the value is scaled
     * to the screen density.
     */
    private final int touchSlop;

    private float downX;
    private float downY;
    /**
     * The row's offset when the swipe began, so dragging a row that is already open carries on
     * from its open place.
     */
    private float startOffset;
    private boolean swiping;
    /**
     * Null when the down lands on no MenuRow; such a touch never swipes.
     */
    private MenuRow touchedRow;
    /**
     * The row left open by the last swipe, or null; closed by the next down elsewhere or by a
     * button click.
     */
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * DIRECTION_LEFT or DIRECTION_RIGHT; applies to rows made after the call.
     */
    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null is passed on as null rather than wrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is always seen here, even when a child takes the touch, so it is recorded here.
        // Returning true for a sideways move takes the rest of the gesture away from the row's
        // children.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipeIfSideways(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // When no child took the down, moves come straight here, so the swipe may also
                // start in this method.
                if (!swiping && startSwipeIfSideways(ev)) {
                    // The list stops treating this touch as a tap or a scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // The finger's travel adds to the starting offset; e.g. a left row open at
                    // -200 that is dragged 50 px right goes to -150, and setOffset clamps the
                    // result.
                    touchedRow.setOffset(startOffset + ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    touchedRow.settle();
                    // isOpen reflects settle's choice at once, before the slide ends, so a row
                    // that settles shut clears openRow.
                    openRow = touchedRow.isOpen() ? touchedRow : null;
                    return true;
                }
                break;
            default:
                break;
        }
        // Touches that are not swipes go on to the list's own scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    // Notes the row under the finger and closes any other open row
    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        // Positions count over the whole adapter, but children count only the visible rows; e.g.
        // position 12 with position 10 first on screen is child 2.
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
        // A down on the open row itself keeps it open, so that it can be dragged shut; a down
        // anywhere else closes it.
        if (openRow != null && openRow != touchedRow) {
            openRow.close();
            openRow = null;
        }
    }

    // Starts swiping the touched row once the finger has moved far enough, mostly sideways
    private boolean startSwipeIfSideways(MotionEvent ev) {
        // Once a swipe has started, it lasts until the lift or the cancel.
        if (swiping) {
            return true;
        }
        if (touchedRow == null || touchedRow.menuWidth == 0) {
            return false;
        }
        float deltaX = ev.getX() - downX;
        float deltaY = ev.getY() - downY;
        // Both tests must pass; with a slop of 16, a move of dx 20, dy 15 starts a swipe, but dx
        // 20, dy 25 stays a scroll.
        if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
            swiping = true;
            startOffset = touchedRow.getOffset();
            if (getParent() != null) {
                // This stops an enclosing scrolling parent from taking the gesture while the row
                // is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    /**
     * A row: the adapter's view in front of the menu buttons, which wait just outside the row's
     * edge and slide in as the front view slides away.
     */
    private class MenuRow extends FrameLayout {
        private final SwipeMenu menu;
        private final LinearLayout menuView;
        private final int menuWidth;
        private final int direction;
        private View contentView;
        private int position;
        private boolean open;

        MenuRow(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            // Copied, so that settle and setOffset keep using the direction this row's menu was
            // laid out for.
            this.direction = swipeDirection;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            int width = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                LinearLayout itemView = new LinearLayout(context);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                if (item.getIcon() != null) {
                    ImageView iconView = new ImageView(context);
                    iconView.setImageDrawable(item.getIcon());
                    itemView.addView(iconView);
                }
                // The index is the item's place in the menu, which is what the listener receives.
                itemView.setOnClickListener(new MenuItemClickListener(i));
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            menuWidth = width;
            // The menu sits on the row's far side: at the end for left swipes and at the start for
            // right swipes.
            addView(menuView, new FrameLayout.LayoutParams(menuWidth, LayoutParams.MATCH_PARENT,
                    direction == DIRECTION_LEFT ? Gravity.END : Gravity.START));
            // This pushes the menu just past the edge; e.g. for a 200 px menu with DIRECTION_LEFT
            // it lies at +200, outside the right edge.
            menuView.setTranslationX(direction * menuWidth);
        }

        View getContentView() {
            return contentView;
        }

        void setContentView(View view) {
            // The adapter may give back the same view it was passed; it is already in place, so
            // nothing is swapped.
            if (view == contentView) {
                return;
            }
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            // Added after the menu, so the FrameLayout draws the content on top of the buttons.
            addView(view);
        }

        float getOffset() {
            // Zero before any content view is set.
            return contentView == null ? 0 : contentView.getTranslationX();
        }

        // Moves the front view by the given offset, within the menu's width
        void setOffset(float offset) {
            // The offset is kept between closed and fully open; e.g. with a 200 px left menu, -250
            // becomes -200 and 30 becomes 0. Right swipes use the range 0 to 200.
            float clamped = direction == DIRECTION_LEFT
                    ? Math.max(-menuWidth, Math.min(0, offset))
                    : Math.max(0, Math.min(menuWidth, offset));
            contentView.setTranslationX(clamped);
            // The menu follows the content; at the full offset of -200 a left menu's translation
            // is 200 - 200 = 0, fully in view.
            menuView.setTranslationX(direction * menuWidth + clamped);
        }

        boolean isOpen() {
            return open;
        }

        // Opens the menu if more than half of it is showing, otherwise closes it
        void settle() {
            // Half the width is the threshold; e.g. a 200 px menu opens past an offset of 100 and
            // closes at 100 or less.
            if (Math.abs(getOffset()) > menuWidth / 2f) {
                // Negative for left swipes (-200) and positive for right swipes (+200).
                slideTo(-direction * menuWidth);
                // The row counts as open at once, while the slide is still running.
                open = true;
            } else {
                close();
            }
        }

        void close() {
            slideTo(0);
            open = false;
        }

        // Closes at once, for a row reused for another position
        void closeNow() {
            // Running slides are cancelled first, or they could go on moving the row after it is
            // reset for a new position.
            contentView.animate().cancel();
            menuView.animate().cancel();
            setOffset(0);
            open = false;
            // The row now shows another position, so it can no longer be the open row.
            if (openRow == this) {
                openRow = null;
            }
        }

        private void slideTo(float offset) {
            // Both views animate to the same relative places that setOffset would give, so the
            // menu stays next to the content.
            contentView.animate().translationX(offset).setDuration(SETTLE_DURATION_MS);
            menuView.animate().translationX(direction * menuWidth + offset).setDuration(SETTLE_DURATION_MS);
        }

        private class MenuItemClickListener implements View.OnClickListener {
            private final int index;

            MenuItemClickListener(int index) {
                this.index = index;
            }

            @Override
            public void onClick(View v) {
                // position is refreshed by getView on each bind, so the click reports the row's
                // current item. With no listener the row closes.
                boolean keepOpen = onMenuItemClickListener != null
                        && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                if (!keepOpen) {
                    close();
                    // Only the row that is tracked as open is cleared; another row that is open
                    // stays recorded.
                    if (openRow == MenuRow.this) {
                        openRow = null;
                    }
                }
            }
        }
    }

    /**
     * Wraps the caller's adapter so each of its views is shown inside a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A reused row keeps the menu it was built with; the creator is not called again for
            // it.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                row.closeNow();
                // The wrapped adapter gets its own earlier view as convertView, so its recycling
                // works as without the wrapper.
                row.setContentView(adapter.getView(position, row.getContentView(), row));
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu);
                row.setContentView(adapter.getView(position, null, row));
            }
            // Set on every bind, whether the row is new or reused.
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        /**
         * These calls, and the ones below, pass straight through, so the list sees the wrapped
         * adapter's counts, ids and enabled rows.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // The recycler matches convertViews by this type, so a reused MenuRow holds content of
            // the same type the wrapped adapter expects.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
