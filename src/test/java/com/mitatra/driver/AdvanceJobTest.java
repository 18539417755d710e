/*
 * Exercises the driver's ride-later jobs against the test server. A booking pushed over the socket
 * shows one alert, or a notification when no menu is open, and either leads to tab 1 of the job
 * details. Jobs there are accepted or rejected after a confirmation. The list helpers unwrap the
 * pull-to-refresh view and its header adapter, so rowView positions count jobs from 0 while
 * getItem on the outer adapter needs position 1 for the first job.
 */
package com.mitatra.driver;

import com.mitatra.TextToastShadow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.driver.JobDetailsFragment;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.UserModel;
import com.mitatra.socket.SocketHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The ride-later job alert (socket RLNJ) and the upcoming jobs accepted and rejected (job details, tab 1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class AdvanceJobTest {

    private static ListView rows(DriverMenuActivity menu) {
        // The refreshable view is the ListView held inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) menu.findViewById(R.id.lv_history)).getRefreshableView();
    }

    /** The upcoming jobs listed (the list's header and footer left out). */
    private static int jobs(DriverMenuActivity menu) {
        ListView list = rows(menu);
        // Returns -1 before an adapter is set, so a wait for 0 jobs cannot pass before the list
        // has loaded. The wrapped adapter's count leaves out the header that the outer adapter
        // includes.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View rowView(DriverMenuActivity menu, int position) {
        ListView list = rows(menu);
        // Builds a fresh row view from the wrapped adapter, so position 0 is the first job and the
        // buttons on it act on that job.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    /** Opens the driver's menu, then the job details' upcoming tab, and waits for its jobs. */
    private static DriverMenuActivity openUpcomingJobs(int upcoming) {
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup().get();
        ListView menuList = menu.findViewById(R.id.lv_menu);
        // Menu row 1 opens the job details; its tab layout is awaited before tab 1 is chosen.
        menuList.performItemClick(menuList.getChildAt(1), 1, 1);
        StandIn.waitFor(() -> menu.findViewById(R.id.tl_job_details) != null);
        ((TabLayout) menu.findViewById(R.id.tl_job_details)).getTabAt(1).select();
        // The wait ends only when the expected number of jobs is listed, so callers pass the count
        // they booked.
        StandIn.waitFor(() -> menu.findViewById(R.id.lv_history) != null && jobs(menu) == upcoming);
        return menu;
    }

    /** Waits for a message dialog newer than the given one (the progress dialog of a call passed over). */
    private static Dialog nextDialog(Dialog previous) {
        // A dialog counts only if it differs from the previous one, is showing and has the message
        // text view, which the progress dialog of a call does not have.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.txt_common_msg) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertLeadsToUpcomingJobsWhereOneIsAcceptedAndAGoneOneRemoved() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        DriverSession.connectSocket();
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup().get();
        StandIn.waitFor(() -> true);

        String first = DriverSession.book(DriverSession.newPassenger("Subira"), true);
        Dialog alert = nextDialog(null);
        assertEquals("You have a new ride later booking.", StandIn.message(alert));
        // a second job while the alert shows: no second alert
        String secondPassenger = DriverSession.newPassenger("Faraji");
        String second = DriverSession.book(secondPassenger, true);
        // Sleeps 300 ms inside a wait so that the second booking has time to arrive. Afterwards
        // the latest dialog must still be the first alert.
        StandIn.waitFor(() -> {
            Thread.sleep(300);
            return true;
        });
        assertEquals(alert, ShadowDialog.getLatestDialog());

        alert.findViewById(R.id.btn_okay).performClick();
        // Okay on the alert puts the job details in the content frame. The wait also needs the
        // outer adapter to hold more than two entries, the header included.
        StandIn.waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof JobDetailsFragment
                && menu.findViewById(R.id.lv_history) != null && rows(menu).getAdapter().getCount() > 2);
        // The pager is on page 1, and outer positions 1 and 2 hold the jobs in booking order.
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.vp_job_details)).getCurrentItem());
        assertEquals(first, ((TourDetailModel) rows(menu).getAdapter().getItem(1)).getTourId());
        assertEquals(second, ((TourDetailModel) rows(menu).getAdapter().getItem(2)).getTourId());
        assertEquals("Assigned to you", ((TextView) rowView(menu, 0).findViewById(R.id.txt_status)).getText().toString());

        // the second passenger cancels: accepting that job shows why and drops its row
        DriverSession.call("PUT", "passenger/cancel/" + second + ".json", secondPassenger, null);
        rowView(menu, 1).findViewById(R.id.btn_accept).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to accept this trip?", StandIn.message(confirm));
        confirm.findViewById(R.id.btn_okay).performClick();
        assertEquals("This ride later trip is no longer available to you.", StandIn.message(nextDialog(confirm)));
        // The refused job's row is dropped, which leaves the first job alone in the list.
        assertEquals(1, jobs(menu));

        rowView(menu, 0).findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        StandIn.waitFor(() -> "rl-accepted".equals(((TourDetailModel) rows(menu).getAdapter().getItem(1)).getStatus()));
        // Trip numbers are 100000 plus the tour id, so tour 12 would be named as trip 100012.
        assertEquals("You accepted trip " + (100000 + Integer.parseInt(first)) + ".", ShadowToast.getTextOfLatestToast());
        assertEquals("rl-accepted", DriverSession.tour(first).get("status").getAsString());
    }

    @Test
    public void anUpcomingJobIsRejectedAndLeavesTheList() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        String job = DriverSession.book(DriverSession.newPassenger("Mosi"), true);
        DriverMenuActivity menu = openUpcomingJobs(1);
        assertEquals(job, ((TourDetailModel) rows(menu).getAdapter().getItem(1)).getTourId());

        // Rejecting asks with the trip cancel message. After Okay, the job leaves the list and its
        // status on the server goes back to rl-new.
        rowView(menu, 0).findViewById(R.id.btn_reject).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.trip_cancel_msg), StandIn.message(confirm));
        confirm.findViewById(R.id.btn_okay).performClick();
        StandIn.waitFor(() -> jobs(menu) == 0);
        assertEquals("Trip " + (100000 + Integer.parseInt(job)) + " is no longer yours.", ShadowToast.getTextOfLatestToast());
        assertEquals("rl-new", DriverSession.tour(job).get("status").getAsString());
    }

    @Test
    public void twoJobsRejectedBeforeEitherAnswerComesBothLeaveTheList() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        String first = DriverSession.book(DriverSession.newPassenger("Zawadi"), true);
        String second = DriverSession.book(DriverSession.newPassenger("Rashidi"), true);
        DriverMenuActivity menu = openUpcomingJobs(2);

        // Both row views are built before any click, so the second reject acts on its own job even
        // though the first answer has not yet changed the list.
        View firstRow = rowView(menu, 0);
        View secondRow = rowView(menu, 1);
        firstRow.findViewById(R.id.btn_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        secondRow.findViewById(R.id.btn_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        StandIn.waitFor(() -> jobs(menu) == 0);
        assertEquals("rl-new", DriverSession.tour(first).get("status").getAsString());
        assertEquals("rl-new", DriverSession.tour(second).get("status").getAsString());
    }

    @Test
    public void inTheBackgroundTheAlertIsANotificationOpeningUpcomingJobs() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        DriverSession.connectSocket();
        Application app = RuntimeEnvironment.getApplication();
        // No menu activity is built in this test, so the booking is shown as a notification under
        // SocketHelper.NOTIFICATION_ID.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DriverSession.book(DriverSession.newPassenger("Tatu"), true);
        StandIn.waitFor(() -> shadowOf(notifications).getNotification(SocketHelper.NOTIFICATION_ID) != null);
        // The notification's pending intent is unwrapped through its shadow to the intent it would
        // start, and that intent carries the ride-later flag.
        Intent open = shadowOf(shadowOf(notifications).getNotification(SocketHelper.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", false));

        DriverMenuActivity menu = StandIn.open(open);
        // Runs the main looper 600 ms ahead, so delayed work posted while the menu starts is done
        // before the pager is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StandIn.waitFor(() -> menu.findViewById(R.id.vp_job_details) != null);
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.vp_job_details)).getCurrentItem());
    }
}
