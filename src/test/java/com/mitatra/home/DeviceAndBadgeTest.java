package com.mitatra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.fcm.PushMessagingService;
import com.mitatra.networking.BadgeCountService;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu registers the device with its push token once the phone permission is granted; the badge count reaches the menu. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndBadgeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMenuRegistersTheDeviceAndShowsTheUnreadCount() {
        // the push channel hands a token before anyone has logged in: it is only kept
        Intent token = new Intent(app, PushMessagingService.class);
        token.putExtra(AppConstants.FCM_TOKEN_REFRESH, true);
        token.putExtra(AppConstants.FCM_TOKEN_VALUE, "push-token-b2");
        Robolectric.buildService(PushMessagingService.class, token).create().startCommand(0, 1);
        JsonObject user = Home.passenger("Zawadi", "b2.zawadi@example.com");
        JsonArray notifications = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject notification = new JsonObject();
            notification.addProperty("apnsNotificationMessageId", "b2-" + i);
            notification.addProperty("message", "Trip update " + i);
            notification.addProperty("createdAt", System.currentTimeMillis());
            notifications.add(notification);
        }
        user.add("notifications", notifications);
        Home.logIn("b2.zawadi@example.com", "secret12");
        Home.grantPermissions();
        // without the phone permission the menu asks for it and registers nothing yet
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        Home.after(1);
        assertFalse(user.has("device"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        menu.onRequestPermissionsResult(PassengerMenuActivity.PERMISSION_REQUEST_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        StandIn.waitFor(() -> user.has("device"));
        JsonObject device = user.getAsJsonObject("device");
        assertEquals("push-token-b2", device.get("deviceToken").getAsString());
        assertEquals("a1b2c3d4e5f60718", device.get("deviceUid").getAsString());
        // the service the menu started polls the count; its broadcast sets the notifications item's badge
        ListView items = menu.findViewById(R.id.lv_menu);
        Robolectric.buildService(BadgeCountService.class, startedService(BadgeCountService.class)).create().startCommand(0, 1);
        StandIn.waitFor(() -> badge(items).getText().toString().equals("2"));
        assertEquals(View.VISIBLE, badge(items).getVisibility());
    }

    @Test
    public void aDismissedPhonePromptLeavesTheMenuOpen() {
        Home.passenger("Subira", "b2.subira@example.com");
        Home.logIn("b2.subira@example.com", "secret12");
        Home.grantPermissions();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        try {
            PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
            // the user closes the prompt without answering: the request comes back empty
            menu.onRequestPermissionsResult(PassengerMenuActivity.PERMISSION_REQUEST_PHONE_STATE, new String[0], new int[0]);
            assertFalse(menu.isFinishing());
        } finally {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
    }

    /** The badge of the notifications item (position 9) as the list draws it now. */
    private static TextView badge(ListView items) {
        ListAdapter adapter = items.getAdapter();
        return adapter.getView(9, null, items).findViewById(R.id.txt_notification);
    }

    /** The intent with which the app started the service. */
    static Intent startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }
}
