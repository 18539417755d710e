package com.mitatra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fcm.GcmUtils;
import com.mitatra.fcm.PushMessagingService;
import com.mitatra.fragment.NotificationFragment;
import com.mitatra.model.UserModel;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: a new token is kept and registered; a message becomes a notification that opens the driver's notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    /**
     * create() runs before startCommand, as on a device, so onStartCommand sees the extras
     * synchronously and its effects can be asserted on the next line.
     */
    private static void push(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMessagingService.class).putExtras(extras);
        Robolectric.buildService(PushMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void tokenIsRegisteredAndAMessageOpensTheDriversNotifications() {
        UserModel driver = DriverSession.login(DriverSession.DRIVER);
        Application app = RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID before the token push, so any read of the device id
        // during registration gets a set value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        push(new Intent().putExtra(AppConstants.FCM_TOKEN_REFRESH, true).putExtra(AppConstants.FCM_TOKEN_VALUE, "fcm-juma-1"));
        // The token is stored locally as soon as the service has handled the push, so no wait is
        // needed here.
        assertEquals("fcm-juma-1", GcmUtils.getInstance(app).getRegIdFromPref());
        JsonObject user = StandIn.server().store.userById(driver.getUserId());
        // Sending the token to the server happens later, so the record is polled; the
        // has("device") check keeps the getter from failing before any device object exists. The
        // read holds the store's lock, as other reads of the store in these tests do.
        StandIn.waitFor(() -> {
            synchronized (StandIn.server().store) {
                return user.has("device") && "fcm-juma-1".equals(user.getAsJsonObject("device").get("deviceToken").getAsString());
            }
        });

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(new Intent().putExtra(PushMessagingService.EXTRA_MESSAGE, "Your documents are approved."));
        // Exactly one notification: the token push posts none.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your documents are approved.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent exposes the intent inside the PendingIntent, so its target and extras can
        // be checked without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DriverMenuActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("IS_TO_NOTIFICATION", false));
        // Opening that intent must put NotificationFragment in content_frame, which is what
        // IS_TO_NOTIFICATION asks the menu for.
        DriverMenuActivity menu = StandIn.open(open);
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);

        // with push alerts off, a message shows nothing
        new AppPreferenceManager(app).setNotificationSent("false");
        push(new Intent().putExtra(PushMessagingService.EXTRA_MESSAGE, "A second message."));
        // The count stays at one, so the second message was dropped rather than posted.
        assertEquals(1, shadowOf(notifications).size());
    }
}
