/*
 * Gives each row's swipe menu a single delete button, whenever this creator is set on a
 * SwipeMenuListView and the list builds a new row.
 */
package com.mitatra.SwipeListView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

import com.mitatra.R;

/**
 * One red delete item, 100 dp wide, behind every row of a list (the notifications, the emergency contacts).
 */
public class DeleteMenuCreator implements SwipeMenuCreator {

    private final Context context;

    public DeleteMenuCreator(Context context) {
        this.context = context;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xD0, 0x02, 0x1B)));
        // The width is in pixels for this screen, e.g. 100 dp is 300 px at a density of 3; the row
        // adds it to the menu width it slides by.
        deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                context.getResources().getDisplayMetrics()));
        deleteItem.setIcon(R.drawable.icon_delete_white);
        menu.addMenuItem(deleteItem);
    }
}
