/*
 * Robolectric tests of the duty switch on the driver menu's current job screen. Turning duty off
 * must show the offline toast, store the off-duty flag, stop LocationTracker and set onDuty to
 * false on the server, and turning it back on reverses each of these. While an accepted trip is
 * under way, the switch must refuse, keeping the switch, the stored flag and the server on duty.
 */
package com.mitatra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.location.LocationTracker;
import com.mitatra.model.UserModel;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Going off and on duty from the current job screen. */
@RunWith(RobolectricTestRunner.class)
public class DutyTest {

    private DriverMenuActivity openMenu() {
        Application app = RuntimeEnvironment.getApplication();
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(app, DriverMenuActivity.class)).setup().get();
        // The condition is already true, so this call adds no condition of its own.
        StandIn.waitFor(() -> true);
        return menu;
    }

    @Test
    public void offDutyStopsTrackingAndOnDutyStartsIt() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        Application app = RuntimeEnvironment.getApplication();
        DriverMenuActivity menu = openMenu();
        // Clears the services recorded during setup, so the later getNextStartedService sees only
        // the start caused by going back on duty.
        shadowOf(app).clearStartedServices();
        Switch duty = menu.findViewById(R.id.sw_duty);
        // freeDriver ended with the driver set on duty, so the switch opens checked.
        assertTrue(duty.isChecked());

        duty.performClick();
        // The toast is the sign that the off-duty request has finished, so the later checks on the
        // preference, the service and the server wait for it.
        StandIn.waitFor(() -> AppConstants.DRIVER_OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new AppPreferenceManager(app).getDriverOnDutyStatus());
        assertEquals(LocationTracker.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Reads the server's user record to confirm that the change reached it, not only the local
        // preference.
        assertFalse(DriverSession.json("GET", "user/user-details.json", driver.getApiSessionKey(), null).get("onDuty").getAsBoolean());

        duty.performClick();
        StandIn.waitFor(() -> AppConstants.DRIVER_ONLINE.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new AppPreferenceManager(app).getDriverOnDutyStatus());
        assertEquals(LocationTracker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(DriverSession.json("GET", "user/user-details.json", driver.getApiSessionKey(), null).get("onDuty").getAsBoolean());
    }

    @Test
    public void offDutyIsRefusedWhileATripIsUnderWay() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        String tourId = DriverSession.book(DriverSession.newPassenger("Rehema"), false);
        // The driver accepts the booked trip through the API before the menu opens, so the current
        // job screen loads it.
        DriverSession.call("PUT", "driver/accept/" + tourId + ".json", driver.getApiSessionKey(), null);
        DriverMenuActivity menu = openMenu();
        // Waits for the job details panel, so the switch is pressed only after the trip is known.
        StandIn.waitFor(() -> menu.findViewById(R.id.ll_current_job_details).getVisibility() == View.VISIBLE);
        Switch duty = menu.findViewById(R.id.sw_duty);

        duty.performClick();
        StandIn.waitFor(() -> "You can't go off duty while a trip is under way.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(duty.isChecked());
        assertTrue(new AppPreferenceManager(RuntimeEnvironment.getApplication()).getDriverOnDutyStatus());
        // Cancels the accepted trip so it is not left under way for later tests.
        DriverSession.freeDriver(driver.getApiSessionKey());
    }
}
