/*
 * Robolectric tests of how the driver receives a new job offer and a passenger's cancellation over
 * the app's socket. With the menu showing, a booking near the driver raises a new-job dialog, and
 * its OK starts the menu with the tour's JSON. That intent is delivered back to the same activity
 * to show the passenger. A cancel raises a cancel dialog and brings back the no-job text. With no
 * activity open, a bare new-job message does nothing, a booking makes the socket start the menu
 * itself, and a cancel posts a notification.
 */
package com.mitatra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.dialogs.NotificationDialogCancelJob;
import com.mitatra.dialogs.NotificationDialogNewJob;
import com.mitatra.model.UserModel;
import com.mitatra.socket.SocketHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The new-job offer and the passenger's cancel, as alerts over the driver menu and as notifications. */
@RunWith(RobolectricTestRunner.class)
public class JobAlertTest {

    @Test
    public void offerAndCancelShowAsDialogsOverTheMenu() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        // The socket is connected and registered before any booking, so the server's offer reaches
        // this app.
        DriverSession.connectSocket();
        ActivityController<DriverMenuActivity> controller = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup();
        DriverMenuActivity menu = controller.get();
        View noJob = menu.findViewById(R.id.txt_no_current_job);
        // The no-job text confirms that the menu has loaded with no current trip before the
        // booking is made.
        StandIn.waitFor(() -> noJob.getVisibility() == View.VISIBLE);

        String passenger = DriverSession.newPassenger("Baraka");
        // book places the pickup about 50 m beside this driver and uses his car type, so the offer
        // goes to him.
        String tourId = DriverSession.book(passenger, false);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialogNewJob);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Hi Juma, you have a new job.", ((TextView) offer.findViewById(R.id.txt_message)).getText().toString());
        offer.findViewById(R.id.btn_okey).performClick();
        // The OK click only records the started intent, whose TOUR_MODEL extra holds the tour JSON
        // with this tour id.
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertTrue(open.getStringExtra("TOUR_MODEL").contains("\"tourId\":\"" + tourId + "\""));
        // Feeds the intent back into the same activity as a new intent, the way the launch would
        // reach an existing menu.
        controller.newIntent(open);
        TextView name = menu.findViewById(R.id.txt_passenger_name);
        StandIn.waitFor(() -> name.getText().toString().equals("Baraka Test"));

        DriverSession.call("PUT", "passenger/cancel/" + tourId + ".json", passenger, null);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialogCancelJob);
        assertEquals("Hi Juma, the passenger has cancelled the trip.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString());
        // After the cancel, the current job is cleared and the no-job text shows again.
        StandIn.waitFor(() -> noJob.getVisibility() == View.VISIBLE);
    }

    @Test
    public void inTheBackgroundCancelIsANotificationAndABareOfferIsIgnored() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        DriverSession.freeDriver(driver.getApiSessionKey());
        SocketHelper socket = DriverSession.connectSocket();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // a new-job message without its tour starts nothing
        socket.onMessage("NGB");
        // Nothing may be launched or notified for the bare message.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(notifications).size());

        String passenger = DriverSession.newPassenger("Imani");
        String tourId = DriverSession.book(passenger, false);
        // With the app paused by DriverSession.fresh, the socket starts DriverMenuActivity itself
        // for the offer.
        assertEquals(DriverMenuActivity.class.getName(), DriverSession.nextStarted().getComponent().getClassName());
        DriverSession.call("PUT", "passenger/cancel/" + tourId + ".json", passenger, null);
        // The wait checks the cancel extra inside the notification's saved content intent, not
        // just that a notification exists under this id.
        StandIn.waitFor(() -> shadowOf(notifications).getNotification(SocketHelper.NOTIFICATION_ID) != null
                && shadowOf(shadowOf(notifications).getNotification(SocketHelper.NOTIFICATION_ID).contentIntent)
                .getSavedIntent().getBooleanExtra("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", false));
        Notification cancelled = shadowOf(notifications).getNotification(SocketHelper.NOTIFICATION_ID);
        // The notification text greets the driver by first and last name, followed by a line
        // break.
        assertEquals("Hi Juma Said,\nthe passenger has cancelled the trip.",
                cancelled.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
