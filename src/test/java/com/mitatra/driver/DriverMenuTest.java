/*
 * Robolectric tests of the driver menu, each logging the seeded driver in through DriverSession
 * and building DriverMenuActivity from a plain intent. The tests check the header name, the six
 * menu rows, the badge that follows the notification count, the services started when the driver
 * is on duty, the expired-session dialog, the phone-permission request, the back path to
 * CurrentJobsFragment and survival of a recreate. The server state comes from StandIn, and
 * StandIn.waitFor polls until the activity's background work shows on screen.
 */
package com.mitatra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatra.LoginChooserActivity;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.NotificationFragment;
import com.mitatra.fragment.driver.CurrentJobsFragment;
import com.mitatra.fragment.driver.DashboardTabFragment;
import com.mitatra.location.LocationTracker;
import com.mitatra.model.UserModel;
import com.mitatra.networking.BadgeCountService;
import com.mitatra.standin.MenuApi;
import com.mitatra.utils.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The driver's menu: items, header, badge, the services that follow the duty status, the session check. */
@RunWith(RobolectricTestRunner.class)
public class DriverMenuTest {

    /**
     * Builds the activity through setup(), which runs it up to resumed, then calls StandIn.waitFor
     * with a condition that holds at once.
     */
    private DriverMenuActivity openMenu() {
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup().get();
        StandIn.waitFor(() -> true);
        return menu;
    }

    /**
     * Asks the adapter for a new row view, passing a null convertView, instead of reading a
     * laid-out child. Each call reflects the adapter's current data, which is why the badge wait
     * below can poll it.
     */
    private View row(DriverMenuActivity menu, int position) {
        ListView list = menu.findViewById(R.id.lv_menu);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void menuShowsItemsNameBadgeAndOpensItsScreens() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        // freeDriver leaves the driver on duty with no trip, the state in which the menu starts
        // both services checked below.
        DriverSession.freeDriver(driver.getApiSessionKey());
        Application app = RuntimeEnvironment.getApplication();
        DriverMenuActivity menu = openMenu();
        assertEquals("Juma", ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString());
        ListView list = menu.findViewById(R.id.lv_menu);
        // The menu has six rows, and position 2 is the Dashboard row.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Dashboard", ((TextView) row(menu, 2).findViewById(R.id.txt_menu_item)).getText().toString());
        // on duty: the badge poll and the location tracking start
        assertEquals(BadgeCountService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LocationTracker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the badge follows the count the badge service fetches
        synchronized (StandIn.server().store) {
            MenuApi.addNotification(StandIn.server().store, StandIn.server().store.userById(driver.getUserId()),
                    "Your documents are approved.", System.currentTimeMillis());
        }
        // Robolectric only records started services, so the badge service is built and driven
        // directly: create(), then startCommand with flags 0 and start id 1.
        Robolectric.buildService(BadgeCountService.class).create().startCommand(0, 1);
        // Row 3 carries the notification count; the wait ends once the fetched count has made its
        // badge visible.
        StandIn.waitFor(() -> row(menu, 3).findViewById(R.id.txt_notification).getVisibility() == View.VISIBLE);
        assertTrue(Integer.parseInt(((TextView) row(menu, 3).findViewById(R.id.txt_notification)).getText().toString()) > 0);

        // Clicks position 2 with id 2, the Dashboard row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        StandIn.waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardTabFragment);
        // Back from the Dashboard returns to CurrentJobsFragment, which appears to be the menu's
        // default content.
        menu.onBackPressed();
        StandIn.waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CurrentJobsFragment);
    }

    @Test
    public void menuWithoutASessionAsksToLogInAgain() {
        DriverSession.login(DriverSession.DRIVER);
        DriverMenuActivity menu = openMenu();
        // Blanks the stored session key after the menu is open, so the next menu action finds no
        // session.
        new AppPreferenceManager(menu).setSessionKey("");
        ListView list = menu.findViewById(R.id.lv_menu);
        // Position 1 is the job history row, whose click runs the session check.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your session has expired. Please log in again.",
                ((TextView) dialog.findViewById(R.id.txt_common_msg)).getText().toString());
        // Confirming the dialog must open LoginChooserActivity and clear the stored user id.
        dialog.findViewById(R.id.btn_okay).performClick();
        assertEquals(LoginChooserActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new AppPreferenceManager(menu).getUserId());
    }

    @Test
    public void menuOpensWhileThePhonePermissionIsAsked() {
        DriverSession.login(DriverSession.DRIVER);
        // The permission is denied before the activity is built, so onCreate has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        DriverMenuActivity menu = openMenu();
        // Even with the request pending, the menu rows and the default CurrentJobsFragment must be
        // in place.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(6, ((ListView) menu.findViewById(R.id.lv_menu)).getAdapter().getCount());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CurrentJobsFragment);
    }

    @Test
    public void backFromAnAnnouncementOpensCurrentJobs() {
        DriverSession.login(DriverSession.DRIVER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class);
        // With this extra the menu opens on NotificationFragment instead of the current jobs.
        intent.putExtra("IS_TO_NOTIFICATION", true);
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class, intent).setup().get();
        StandIn.waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
        menu.onBackPressed();
        StandIn.waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CurrentJobsFragment);
    }

    @Test
    public void menuSurvivesTheScreenBeingRecreated() {
        DriverSession.login(DriverSession.DRIVER);
        ActivityController<DriverMenuActivity> controller = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup();
        // recreate() destroys and rebuilds the activity; get() afterwards returns the new
        // instance, which must still list six rows.
        controller.recreate();
        DriverMenuActivity menu = controller.get();
        StandIn.waitFor(() -> true);
        assertEquals(6, ((ListView) menu.findViewById(R.id.lv_menu)).getAdapter().getCount());
    }
}
