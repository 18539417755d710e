/*
 * Drives trips through the server's four steps, then opens the driver menu's dashboard and checks
 * what its pages show. The daily page shows the trip count, earnings and rating. The weekly and
 * monthly pages are checked for their labels and counts after the stored end times are moved.
 * Further checks cover the ordinal rule for 21st and the loading of the daily page's next page.
 * Trips are edited or added in the server's store under its lock, and the added copies are removed
 * afterwards.
 */
package com.mitatra.driver;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.driver.DashboardMonthlyFragment;
import com.mitatra.fragment.driver.DashboardWeeklyFragment;
import com.mitatra.model.UserModel;
import com.mitatra.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** The earnings dashboard (menu item 2): its daily, weekly and monthly pages, and the week label's rule. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The steps a trip goes through, from accept to ended.
     */
    private static final String[] STEPS = {"accept", "arrived-waiting", "started", "ended"};

    /** The driver menu with the dashboard chosen, its daily page loaded. */
    private static DriverMenuActivity openDashboard() {
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup().get();
        ListView menuList = menu.findViewById(R.id.lv_menu);
        // Menu row 2 opens the dashboard. The wait ends once its summary list, the daily page, has
        // an adapter.
        menuList.performItemClick(menuList.getChildAt(2), 2, 2);
        StandIn.waitFor(() -> menu.findViewById(R.id.lv_summary) != null
                && ((ListView) menu.findViewById(R.id.lv_summary)).getAdapter() != null);
        return menu;
    }

    /** The first row of the dashboard's page of this type, once its tab is chosen and its answer shown. */
    private static View firstRow(DriverMenuActivity menu, int tab, Class<? extends Fragment> page) {
        ((TabLayout) menu.findViewById(R.id.tl_dashboard)).getTabAt(tab).select();
        Fragment dashboard = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView[] rows = new ListView[1];
        StandIn.waitFor(() -> {
            // Searches the pager's child fragments for the page of the given class that has a
            // view, since other pages can be there too. The wait ends when that page's list has at
            // least one row.
            for (Fragment fragment : dashboard.getChildFragmentManager().getFragments()) {
                if (page.isInstance(fragment) && fragment.getView() != null) {
                    rows[0] = fragment.getView().findViewById(R.id.lv_summary);
                }
            }
            return rows[0] != null && rows[0].getAdapter() != null && !rows[0].getAdapter().isEmpty();
        });
        return rows[0].getAdapter().getView(0, null, rows[0]);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyPageShowsTodaysTripsEarningsAndRating() {
        UserModel driver = DriverSession.login("amani@example.com");
        DriverSession.freeDriver(driver.getApiSessionKey());
        String passenger = DriverSession.newPassenger("Neema");
        String tourId = DriverSession.tripThrough(driver.getApiSessionKey(), passenger, STEPS);
        DriverSession.call("POST", "passenger-trip-ratings.json", passenger,
                "{\"tripId\":\"" + tourId + "\",\"note\":\"\",\"rate\":\"4\"}");
        DriverMenuActivity menu = openDashboard();
        ListView days = menu.findViewById(R.id.lv_summary);
        View today = days.getAdapter().getView(0, null, days);
        // The expected earnings come from the trip's invoice, formatted with two decimals in US
        // style to match the row.
        double earning = DriverSession.json("GET", "invoice/" + tourId + ".json", driver.getApiSessionKey(), null).get("driverAmount").getAsDouble();
        assertEquals("1", text(today, R.id.txt_trip_count_value));
        assertEquals(String.format(Locale.US, "%.2f", earning), text(today, R.id.txt_earnings));
        assertEquals("4.00", text(today, R.id.txt_average_rating));
    }

    @Test
    public void weeklyAndMonthlyPagesShowTheirWeekAndMonth() {
        UserModel driver = DriverSession.login("saidi@example.com");
        String key = driver.getApiSessionKey();
        DriverSession.freeDriver(key);
        String passenger = DriverSession.newPassenger("Asha");
        String first = DriverSession.tripThrough(key, passenger, STEPS);
        String second = DriverSession.tripThrough(key, passenger, STEPS);
        // the trips as if ended on a Monday the 11th of this year and on the Wednesday after
        Calendar monday = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 11);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.MONTH, 1);
        }
        synchronized (StandIn.server().store) {
            // 14 * 3600000 ms is 14 hours and 2 * 86400000 ms is two days, so the trips end at
            // 14:00 on that Monday and on the Wednesday after.
            DriverSession.tour(first).addProperty("endedTime", monday.getTimeInMillis() + 14 * 3600000L);
            DriverSession.tour(second).addProperty("endedTime", monday.getTimeInMillis() + 2 * 86400000L + 14 * 3600000L);
        }
        DriverMenuActivity menu = openDashboard();

        View week = firstRow(menu, 1, DashboardWeeklyFragment.class);
        String month = new SimpleDateFormat("MMM", Locale.US).format(monday.getTime());
        // The week runs from the 11th to the 17th. The label has two spaces before the word for
        // "to" and ends with a space, and 11 takes th.
        assertEquals(month + " 11th  " + menu.getString(R.string.msg_to) + " " + month + " 17th ", text(week, R.id.txt_time));
        assertEquals("2", text(week, R.id.txt_trip_count_value));

        View wholeMonth = firstRow(menu, 2, DashboardMonthlyFragment.class);
        // The monthly label is the full month name, a comma, the year and a trailing space.
        assertEquals(new SimpleDateFormat("MMMM, yyyy ", Locale.US).format(monday.getTime()), text(wholeMonth, R.id.txt_time));
        assertEquals("2", text(wholeMonth, R.id.txt_trip_count_value));
    }

    @Test
    public void aWeekStartingOnADayEndingIn1TakesSt() {
        // Unlike the 11 of the weekly label, 21 takes st: March 21 gives "Mar 21st ".
        assertEquals("Mar 21st ", DateUtils.getWeekFormattedDate(new GregorianCalendar(2024, Calendar.MARCH, 21).getTimeInMillis(), true));
    }

    @Test
    public void dailyPageAddsTheNextPageBelowTheFirst() {
        UserModel driver = DriverSession.login("amani@example.com");
        String key = driver.getApiSessionKey();
        DriverSession.freeDriver(key);
        String tourId = DriverSession.tripThrough(key, DriverSession.newPassenger("Jabari"), STEPS);
        // the trip again as if ended on eleven days of January: more days than one page holds
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<JsonObject> copies = new ArrayList<>();
        synchronized (StandIn.server().store) {
            Calendar day = new GregorianCalendar(year, Calendar.JANUARY, 1, 12, 0);
            for (int i = 0; i < 11; i++) {
                // Each copy is a deep copy of the ended trip with a new id from the store. The
                // copies end at noon on January 1 through 11, one day apart.
                JsonObject copy = DriverSession.tour(tourId).deepCopy();
                copy.addProperty("tourId", StandIn.server().store.nextId());
                copy.addProperty("endedTime", day.getTimeInMillis());
                copies.add(copy);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            StandIn.server().store.tours.addAll(copies);
            // the trip itself is taken away with its copies at the end
            copies.add(DriverSession.tour(tourId));
        }
        try {
            // Asks the server for up to 100 days at once, which gives the full count the list must
            // reach after paging.
            int days = DriverSession.json("GET", "driver/dashboard.json?offset=0&length=100&summaryType=DAY&year=" + year,
                    key, null).getAsJsonArray("dashboardSummary").size();
            DriverMenuActivity menu = openDashboard();
            ListView list = menu.findViewById(R.id.lv_summary);
            // The first page counts as loaded once at least 10 rows show and the dialog is closed.
            // That dialog is kept so the next load can be told apart from it.
            StandIn.waitFor(() -> list.getAdapter().getCount() >= 10 && !ShadowDialog.getLatestDialog().isShowing());
            Dialog before = ShadowDialog.getLatestDialog();
            int total = list.getAdapter().getCount();
            ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScroll(list, total - 1, 1, total);
            StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
            // Once a newer dialog has come and closed, the list must hold every day the server
            // returned.
            assertEquals(days, list.getAdapter().getCount());
        } finally {
            synchronized (StandIn.server().store) {
                StandIn.server().store.tours.removeAll(copies);
            }
        }
    }
}
