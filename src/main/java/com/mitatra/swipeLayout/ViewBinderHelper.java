package com.mitatra.swipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open or closed state of the SwipeLayouts of a list by item id, so a recycled layout
 * shows the state of the item it is bound to. Items can be locked against swiping, and with
 * openOnlyOne set, opening one layout closes the others.
 */
public class ViewBinderHelper {

    private final Set<String> openIds = new HashSet<String>();
    private final Set<String> lockedIds = new HashSet<String>();
    private final Map<String, SwipeLayout> layoutsById = new HashMap<String, SwipeLayout>();
    private final Map<SwipeLayout, String> idsByLayout = new HashMap<SwipeLayout, String>();
    private boolean openOnlyOne;

    /**
     * Binds the layout to the item with the given id and shows that item's state at once.
     */
    public void bind(SwipeLayout swipeLayout, String id) {
        // A recycled layout leaves the item it showed before
        String previousId = idsByLayout.get(swipeLayout);
        if (previousId != null && layoutsById.get(previousId) == swipeLayout) {
            layoutsById.remove(previousId);
        }
        idsByLayout.put(swipeLayout, id);
        layoutsById.put(id, swipeLayout);

        swipeLayout.setSwipeListener(new StateListener());
        if (openIds.contains(id)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
        swipeLayout.setLockDrag(lockedIds.contains(id));
    }

    /**
     * Stops the layouts of the given items from swiping.
     */
    public void lockSwipe(String... ids) {
        for (String id : ids) {
            lockedIds.add(id);
            SwipeLayout layout = layoutsById.get(id);
            if (layout != null) {
                layout.setLockDrag(true);
            }
        }
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /**
     * Records each bound layout's state and, with openOnlyOne, closes the others when one opens.
     */
    private class StateListener implements SwipeLayout.SwipeListener {
        @Override
        public void onOpened(SwipeLayout layout) {
            String id = idsByLayout.get(layout);
            if (openOnlyOne) {
                for (String openId : new ArrayList<String>(openIds)) {
                    SwipeLayout other = layoutsById.get(openId);
                    if (other != null && other != layout) {
                        other.close(true);
                    }
                }
                openIds.clear();
            }
            openIds.add(id);
        }

        @Override
        public void onClosed(SwipeLayout layout) {
            openIds.remove(idsByLayout.get(layout));
        }
    }
}
