package com.mitatra.driver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.model.UserModel;
import com.mitatra.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** D7 the earnings dashboard (menu item 2), and the rules its summaries follow. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static final String[] STEPS = {"accept", "arrived-waiting", "started", "ended"};

    private static void rate(String passengerKey, String tourId, int stars) {
        DriverSession.call("POST", "passenger-trip-ratings.json", passengerKey,
                "{\"tripId\":\"" + tourId + "\",\"note\":\"\",\"rate\":\"" + stars + "\"}");
    }

    @Test
    public void dailyPageShowsTodaysTripsEarningsAndRating() {
        UserModel driver = DriverSession.login("amani@example.com");
        DriverSession.freeDriver(driver.getApiSessionKey());
        String passenger = DriverSession.newPassenger("Neema");
        String tourId = DriverSession.tripThrough(driver.getApiSessionKey(), passenger, STEPS);
        rate(passenger, tourId, 4);
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup().get();
        ListView menuList = menu.findViewById(R.id.lv_menu);
        menuList.performItemClick(menuList.getChildAt(2), 2, 2);
        StandIn.waitFor(() -> menu.findViewById(R.id.lv_summary) != null
                && ((ListView) menu.findViewById(R.id.lv_summary)).getAdapter() != null);
        ListView days = menu.findViewById(R.id.lv_summary);
        android.view.View today = days.getAdapter().getView(0, null, days);
        double earning = DriverSession.json("GET", "invoice/" + tourId + ".json", driver.getApiSessionKey(), null).get("driverAmount").getAsDouble();
        assertEquals("1", ((TextView) today.findViewById(R.id.txt_trip_count_value)).getText().toString());
        assertEquals(String.format(java.util.Locale.US, "%.2f", earning), ((TextView) today.findViewById(R.id.txt_earnings)).getText().toString());
        assertEquals("4.00", ((TextView) today.findViewById(R.id.txt_average_rating)).getText().toString());
    }

    @Test
    public void summariesGroupByDayMondayWeekAndMonthOfTheYear() {
        UserModel driver = DriverSession.login("saidi@example.com");
        String key = driver.getApiSessionKey();
        DriverSession.freeDriver(key);
        String passenger = DriverSession.newPassenger("Asha");
        String monday = DriverSession.tripThrough(key, passenger, STEPS);
        String wednesday = DriverSession.tripThrough(key, passenger, STEPS);
        String lastMonth = DriverSession.tripThrough(key, passenger, STEPS);
        rate(passenger, monday, 5);
        rate(passenger, lastMonth, 3);
        // the trips as if ended on Mon 4 and Wed 6 March 2024 and on Wed 28 February 2024
        synchronized (StandIn.server().store) {
            DriverSession.tour(monday).addProperty("endedTime", time(2024, Calendar.MARCH, 4));
            DriverSession.tour(wednesday).addProperty("endedTime", time(2024, Calendar.MARCH, 6));
            DriverSession.tour(lastMonth).addProperty("endedTime", time(2024, Calendar.FEBRUARY, 28));
        }

        JsonArray days = summary(key, "DAY", "2024", 0);
        assertEquals(3, days.size());
        assertEquals(midnight(2024, Calendar.MARCH, 6), days.get(0).getAsJsonObject().get("date").getAsLong());
        JsonArray weeks = summary(key, "WEEK", "2,024", 0);
        assertEquals(2, weeks.size());
        JsonObject firstWeek = weeks.get(0).getAsJsonObject();
        assertEquals(midnight(2024, Calendar.MARCH, 4), firstWeek.get("date").getAsLong());
        assertEquals(2, firstWeek.get("tripCount").getAsInt());
        assertEquals(5.0, firstWeek.get("avgRating").getAsDouble(), 0);
        assertEquals(midnight(2024, Calendar.FEBRUARY, 26), weeks.get(1).getAsJsonObject().get("date").getAsLong());
        JsonArray months = summary(key, "MONTH", "2024", 0);
        assertEquals(midnight(2024, Calendar.MARCH, 1), months.get(0).getAsJsonObject().get("date").getAsLong());
        assertEquals(3.0, months.get(1).getAsJsonObject().get("avgRating").getAsDouble(), 0);
        assertEquals(2, summary(key, "DAY", "2024", 1).size());
        assertEquals(0, summary(key, "DAY", "2023", 0).size());
        assertEquals("The summary type must be DAY, WEEK or MONTH.", DriverSession.json("GET",
                "driver/dashboard.json?offset=0&length=10&summaryType=YEAR&year=2024", key, null)
                .getAsJsonArray("messages").get(0).getAsString());

        // the weekly row's label: Monday to Sunday with English ordinals
        assertEquals("Mar 4th ", DateUtils.getWeekFormattedDate(midnight(2024, Calendar.MARCH, 4), true));
        assertEquals("Mar 10th ", DateUtils.getWeekFormattedDate(midnight(2024, Calendar.MARCH, 4) + 518400000L, false));
        assertEquals("Mar 21st ", DateUtils.getWeekFormattedDate(midnight(2024, Calendar.MARCH, 21), true));
        assertEquals("Mar 12th ", DateUtils.getWeekFormattedDate(midnight(2024, Calendar.MARCH, 12), true));
    }

    private static JsonArray summary(String key, String type, String year, int offset) {
        return DriverSession.json("GET", "driver/dashboard.json?offset=" + offset + "&length=10&summaryType=" + type
                + "&year=" + year, key, null).getAsJsonArray("dashboardSummary");
    }

    private static long time(int year, int month, int day) {
        return midnight(year, month, day) + 14 * 3600000L;
    }

    private static long midnight(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTimeInMillis();
    }
}
