package com.mitatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitatra.model.UserModel;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.socket.SocketHelper;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** The stand-in server, started once per test JVM, with the app's settings pointed at it; calls to it; waiting helpers. */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer();
                server.start(0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("mitatra.server.base", server.baseUrl());
            System.setProperty("mitatra.maps.base", server.baseUrl());
        }
        return server;
    }

    /**
     * A call to the stand-in's API (a path under /lssl/api/) as the user with this session key (null: none), with a
     * JSON body (null: none), as the other people in a trip make it; the answer's body, an error answer's too.
     */
    public static String api(String method, String path, String sessionKey, String json) {
        return http(method, server().baseUrl() + StandInServer.API + path, sessionKey, json, "application/json");
    }

    /** A verified passenger's record, not stored yet (addUser stores it). */
    public static JsonObject passenger(String firstName, String lastName, String email, String phoneNo) {
        JsonObject user = new JsonObject();
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", lastName);
        user.addProperty("email", email);
        user.addProperty("phoneNoCode", "+255");
        user.addProperty("phoneNo", phoneNo);
        user.addProperty("userRole", "5");
        user.addProperty("verified", true);
        user.addProperty("notificationStatus", "true");
        return user;
    }

    /** Stores the user at the stand-in with the password "secret12". */
    public static JsonObject addUser(JsonObject user) {
        synchronized (server().store) {
            return server().store.addUser(user, "secret12");
        }
    }

    /**
     * Logs in at the stand-in with this roleId (null: none) and stores the session as LoginActivity does, the roleId
     * as the role; the answer's body.
     */
    public static String logIn(String email, String password, String roleId) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        if (roleId != null) {
            body.addProperty("roleId", roleId);
        }
        body.addProperty("phoneNoCode", "");
        String answer = api("POST", "login.json", null, body.toString());
        UserModel user = new Gson().fromJson(answer, UserModel.class);
        AppPreferenceManager prefs = new AppPreferenceManager(RuntimeEnvironment.getApplication());
        prefs.setUserData(new Gson().toJson(user));
        prefs.setSessionKey(user.getApiSessionKey());
        prefs.setUserRole(roleId);
        prefs.setUserId(user.getUserId());
        prefs.setFirstName(user.getFirstName());
        prefs.setLastName(user.getLastName());
        prefs.setEmail(user.getEmail());
        prefs.setMobile(user.getPhoneNo());
        prefs.setPhoneCode(user.getPhoneNoCode());
        prefs.setNotificationSent(user.getNotificationStatus());
        prefs.setTipValue(user.getTip());
        prefs.setDriverOnDutyStatus(user.getOnDuty());
        return answer;
    }

    /** One HTTP exchange with the stand-in server, as a browser or the app makes it; the answer's body. */
    public static String http(String method, String url, String sessionKey, String body, String contentType) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (sessionKey != null && !sessionKey.isEmpty()) {
                connection.setRequestProperty("x-api-key", sessionKey);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (an HTTP answer arrives on a real thread). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Starts the activity that the intent names, as the app would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the passenger menu's item at this position, as the user does, and returns the screen shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T choose(PassengerMenuActivity menu, int position) {
        ListView items = (ListView) menu.findViewById(R.id.lv_menu);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) menu.mContent;
    }

    /** Runs the launcher (which stores the server's settings), taps this button of the chooser it opens, and opens the login screen. */
    public static LoginActivity openLogin(int button) {
        server();
        Activity chooser = open(nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        chooser.findViewById(button).performClick();
        return open(nextStarted(chooser));
    }

    /**
     * Runs the main looper until the app is quiet: no call running or queued in the background and nothing due on
     * the looper (an answer's handling may start the next call, as a route download starts its parsing).
     */
    public static void quiet() {
        final ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.getActiveCount() == 0 && calls.getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Closes the app's socket (a singleton that outlives a test) and waits until it is down. */
    public static void closeSocket() {
        final SocketHelper socket = SocketHelper.getInstance(RuntimeEnvironment.getApplication());
        if (socket.getWebSocketClient() != null) {
            socket.dissconnectSocket();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !socket.isConnected();
                }
            });
        }
    }

    /**
     * The end of every test (TestApplication.onTerminate): the socket is closed and the calls on their way land
     * while the test's app is alive, so nothing of one test reaches the next one's app (the looper, the socket and
     * the background executor outlive a test). A failure here is printed, not reported: the test has ended.
     */
    static void endTest() {
        try {
            closeSocket();
            quiet();
        } catch (RuntimeException | AssertionError e) {
            // what fails after the test's end is no part of its result (the language change's recreate, for one)
            System.out.println("After the end of the test: " + e);
        }
    }

    /** Waits for a CommonInfoDialog / CommonMessageDialog other than previous (null: any) to show, and returns it. */
    public static Dialog awaitMessageDialog(final Dialog previous) {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog != previous && dialog.isShowing()
                        && dialog.findViewById(R.id.txt_common_msg) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The message a CommonInfoDialog / CommonMessageDialog shows. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_common_msg)).getText().toString();
    }
}
