/*
 * Robolectric tests of the in-app call button on the current job of an accepted trip. With the
 * microphone granted, the tap opens a TWILIO_CALL child fragment inside the content fragment that
 * shows the passenger's name and a running countdown. Ending the call removes the fragment, and
 * the server's first call log of the tour then gains a call id. With the microphone denied, the
 * tap asks for the permission, and a denial shows the audio permission message with no call
 * screen.
 */
package com.mitatra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fragment.TwilioCallFragment;
import com.mitatra.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The in-app voice call to the passenger of the current job. */
@RunWith(RobolectricTestRunner.class)
public class InAppCallTest {

    /**
     * Set by menuWithAcceptedTrip and read afterwards to find the trip's call log on the server.
     */
    private String tourId;

    private DriverMenuActivity menuWithAcceptedTrip(String passengerName) {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        // Books a trip for a new passenger and has the driver accept it, so the menu opens on a
        // current job with a passenger to call.
        tourId = DriverSession.tripThrough(driver.getApiSessionKey(), DriverSession.newPassenger(passengerName), "accept");
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup().get();
        StandIn.waitFor(() -> menu.findViewById(R.id.ll_current_job_details).getVisibility() == View.VISIBLE);
        return menu;
    }

    /**
     * Finds the call screen as a child fragment of the current content fragment, by the
     * TWILIO_CALL tag; it returns null when no call screen exists.
     */
    private static Fragment callScreen(DriverMenuActivity menu) {
        Fragment content = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return content.getChildFragmentManager().findFragmentByTag("TWILIO_CALL");
    }

    @Test
    public void freeCallConnectsThePassengerAndEnds() {
        DriverMenuActivity menu = menuWithAcceptedTrip("Upendo");
        // The microphone is granted before the tap so the call starts without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        menu.findViewById(R.id.btn_app_call_passenger).performClick();
        // The fragment, its view and a visible countdown appear at different times, so all three
        // are checked in order before the view is read.
        StandIn.waitFor(() -> callScreen(menu) != null && callScreen(menu).getView() != null
                && callScreen(menu).getView().findViewById(R.id.chronometer_countdown).getVisibility() == View.VISIBLE);
        View call = callScreen(menu).getView();
        // newPassenger always uses the last name Test, so the full name is the given first name
        // followed by Test.
        assertEquals("Upendo Test", ((TextView) call.findViewById(R.id.txt_name)).getText().toString());
        // A hidden connecting label shows that the call has passed the connecting stage.
        assertEquals(View.GONE, call.findViewById(R.id.lbl_connecting).getVisibility());

        call.findViewById(R.id.btn_end_call).performClick();
        StandIn.waitFor(() -> callScreen(menu) == null);
        // the ended call's id goes to the call log the token opened
        JsonObject log = DriverSession.tour(tourId).getAsJsonArray("callLogs").get(0).getAsJsonObject();
        // The call id is read under the store's lock, as the store is changed after the call ends.
        StandIn.waitFor(() -> {
            synchronized (StandIn.server().store) {
                return log.has("callSid");
            }
        });
        assertTrue(log.get("callSid").getAsString().startsWith("CA"));
    }

    @Test
    public void withoutTheMicrophoneTheCallAsksForItAndADenialExplains() {
        DriverMenuActivity menu = menuWithAcceptedTrip("Furaha");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        menu.findViewById(R.id.btn_app_call_passenger).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the request, so the denial is delivered to the activity
        // directly, with the request code it used.
        menu.onRequestPermissionsResult(DriverMenuActivity.PERMISSION_REQUEST_AUDIO_RECORD,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(menu.getString(R.string.audio_permission),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_common_msg)).getText().toString());
        // After the denial, no call fragment may have been added under the call tag.
        assertFalse(callScreen(menu) instanceof TwilioCallFragment);
    }
}
