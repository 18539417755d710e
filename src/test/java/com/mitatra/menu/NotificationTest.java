/*
 * Robolectric tests for the passenger's notifications screen, menu position 9. passengerWith seeds
 * notifications on the server, named "Notice 1" onward and timed given minutes in the past; badge
 * reads the badge on the menu's notifications row. The first test checks the badge, a first page
 * of 10 rows, the server resetting the count, the next page loading on scroll, a delete and clear
 * all. The second test checks the empty state and the relative age shown on each row.
 */
package com.mitatra.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.NotificationFragment;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.standin.MenuApi;
import com.mitatra.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Notifications (menu item 9): listed page by page, the badge reset, one deleted, all cleared. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Milliseconds in a minute, used to turn each offset into a timestamp.
     */
    private static final long MINUTE = 60000L;

    private static JsonObject passengerWith(String name, long... minutesAgo) {
        JsonObject user = Menus.newPassenger(name);
        synchronized (StandIn.server().store) {
            for (int i = 0; i < minutesAgo.length; i++) {
                // Notice i+1 is timed minutesAgo[i] minutes before now; for example, 5 gives
                // 300000 ms earlier.
                MenuApi.addNotification(StandIn.server().store, user, "Notice " + (i + 1),
                        System.currentTimeMillis() - minutesAgo[i] * MINUTE);
            }
        }
        return user;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // What the menu row of the notifications shows as its badge ("" when hidden)
    private static String badge(PassengerMenuActivity menu) {
        ListView items = (ListView) menu.findViewById(R.id.lv_menu);
        // The row is built fresh on each call, so it reflects the badge count at that moment.
        TextView badge = (TextView) items.getAdapter().getView(9, null, items).findViewById(R.id.txt_notification);
        // A hidden badge reads as "", so a cleared badge compares equal to "".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void pagedListBadgeResetDeleteAndClearAll() {
        long[] minutesAgo = new long[12];
        for (int i = 0; i < minutesAgo.length; i++) {
            // Offsets of 5 to 16 minutes make Notice 1 the newest and Notice 12 the oldest.
            minutesAgo[i] = 5 + i;
        }
        JsonObject user = passengerWith("Rehema", minutesAgo);
        PassengerMenuActivity menu = Menus.openMenu(user);
        // the count BadgeCountService broadcasts
        menu.sendBroadcast(new Intent(AppConstants.BADGE_COUNT_BROADCAST).putExtra(AppConstants.BADGE_COUNT, MenuApi.badgeCount(user)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", badge(menu));

        NotificationFragment notifications = StandIn.choose(menu, 9);
        ListView list = (ListView) notifications.getView().findViewById(R.id.lv_notification);
        // Only 10 of the 12 rows arrive on the first page, and opening the screen drops the
        // server's count to 0.
        Menus.waitFor(() -> list.getAdapter().getCount() == 10 && MenuApi.badgeCount(user) == 0);
        // the server has reset the count; its answer clears the menu's badge
        StandIn.quiet();
        assertEquals("", badge(menu));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Notice 1", text(first, R.id.txt_msg));
        // The greeting uses the passenger's first name.
        assertEquals("Hi Rehema,", text(first, R.id.txt_name));

        // scrolled to the end, the next page comes
        list.setSelection(9);
        // Selecting the last row of the first page and letting 100 ms pass on the main looper is
        // what requests the second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Menus.waitFor(() -> list.getAdapter().getCount() == 12);
        // The oldest notice ends the list at index 11.
        assertEquals("Notice 12", text(list.getAdapter().getView(11, null, list), R.id.txt_msg));

        // the delete button the swipe uncovers
        ((ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getChildAt(0).performClick();
        Menus.waitFor(() -> list.getAdapter().getCount() == 11);
        // The list shifts up, so Notice 2 is now first.
        assertEquals("Notice 2", text(list.getAdapter().getView(0, null, list), R.id.txt_msg));

        notifications.getView().findViewById(R.id.btn_clear_all).performClick();
        // null lets any message dialog count as the clear-all confirmation.
        Dialog ask = Menus.awaitMessageDialog(null);
        assertEquals(menu.getString(R.string.clear_all_notifications_msg), Menus.message(ask));
        ask.findViewById(R.id.btn_okay).performClick();
        Menus.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, notifications.getView().findViewById(R.id.txt_no_data).getVisibility());
        // Once the list is empty, clear all is hidden, the no-data text shows and the server's
        // count stays 0.
        assertEquals(View.GONE, notifications.getView().findViewById(R.id.btn_clear_all).getVisibility());
        assertEquals(0, MenuApi.badgeCount(user));
    }

    @Test
    public void emptyListSaysSoAndRowsTellTheirAge() {
        PassengerMenuActivity menu = Menus.openMenu(Menus.newPassenger("Tumaini"));
        NotificationFragment notifications = StandIn.choose(menu, 9);
        View noData = notifications.getView().findViewById(R.id.txt_no_data);
        // For a passenger with no notifications, the wait ends when the no-data text appears.
        Menus.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(menu.getString(R.string.no_notifications), ((TextView) noData).getText().toString());
        assertEquals(View.GONE, notifications.getView().findViewById(R.id.btn_clear_all).getVisibility());

        // newest first, each with its age
        PassengerMenuActivity other = Menus.openMenu(passengerWith("Upendo", 90, 2, 3 * 24 * 60, 14 * 24 * 60));
        ListView list = (ListView) ((NotificationFragment) StandIn.choose(other, 9)).getView().findViewById(R.id.lv_notification);
        Menus.waitFor(() -> list.getAdapter().getCount() == 4);
        // Newest first: 2 minutes, then 90 minutes shown as "1 hour ago", then 3 days, then 14
        // days shown as "2 weeks ago".
        String[] ages = {"2 minutes ago", "1 hour ago", "3 days ago", "2 weeks ago"};
        for (int i = 0; i < ages.length; i++) {
            assertEquals(ages[i], text(list.getAdapter().getView(i, null, list), R.id.txt_time_ago));
        }
    }
}
