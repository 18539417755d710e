package com.mitatra.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.socket.SocketHelper;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The socket session: REG -> SRE (CLOSE for another user's id), reconnecting, the trip messages (PCB) passed on. */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {

    @Test
    public void theSocketReconnectsRegistersAndPassesTheTripOn() {
        JsonObject passenger = Trips.passenger(0);
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 80);
        PassengerMenuActivity menu = Trips.home(passenger);
        AppPreferenceManager prefs = new AppPreferenceManager(menu);
        String settings = prefs.getAppSettingsData();
        String url = CommonUtils.getSettingsApiModel(settings).getWebSocketPath();

        // the socket server cannot be reached at first: the helper tries again every ten seconds
        prefs.setAppSettingsData(settings.replace(url, "ws://127.0.0.1:9/websocket"));
        final SocketHelper socket = SocketHelper.getInstance(menu);
        // with no session the first tick stops the retries; a later failed connection starts them again
        String session = prefs.getSessionKey();
        prefs.setSessionKey("");
        socket.initSocketHelper();
        final long ticked = System.currentTimeMillis() + 2000;
        StandIn.waitFor(() -> System.currentTimeMillis() > ticked);
        prefs.setSessionKey(session);
        socket.initSocketHelper();
        final WebSocketClient first = socket.getWebSocketClient();
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return socket.getWebSocketClient() != first;
            }
        });
        assertTrue(!socket.isConnected());
        prefs.setAppSettingsData(settings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return socket.isRegistedred();
            }
        });

        // the driver's accept and cancel reach the home as PCB messages
        String[] trip = Trips.acceptedTrip(menu, passenger, driver);
        Trips.driverStep(trip[0], "cancel", trip[1]);
        Dialog cancelled = Trips.awaitDialog((Dialog) null);
        assertEquals(menu.getString(R.string.passenger_trip_cancelled_by_driver_msg), Trips.message(cancelled));
        assertEquals("cancelled by driver", Trips.latestTour(passenger).get("status").getAsString());
        assertTrue(menu.findViewById(R.id.txt_add_source).isShown());

        // a REG that names another user's id (the driver's) with this session is closed: the app drops its session
        StandIn.closeSocket();
        prefs.setUserId(driver.get("userId").getAsString());
        socket.initSocketHelper();
        StandIn.waitFor(() -> prefs.getSessionKey().isEmpty());
        assertFalse(socket.isRegistedred());
    }
}
