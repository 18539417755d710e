/*
 * Keeps one shared WebSocket connection for the signed-in user and turns server text frames into
 * notifications or in-app broadcasts. getInstance refreshes the static context, preferences and
 * role. connectChatService then opens a client whose callbacks return to this singleton. onConnect
 * sends a REG frame, and the server's SRE reply marks the user registered. onMessage dispatches by
 * prefix to job, cancel, ride-later, close and booking handlers, each notifying when the app is
 * paused or broadcasting to the foreground UI. After onError, or onDisconnect with code 0, a
 * countdown timer retries every ten seconds.
 */
package com.mitatra.socket;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.fcm.GcmUtils;
import com.mitatra.fcm.PushMessagingService;
import com.mitatra.location.LocationTracker;
import com.mitatra.model.AppSettingsModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ResponseParser;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.NetworkUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.ErrorListener;

import org.apache.http.message.BasicNameValuePair;

public class SocketHelper implements WebSocketClient.Listener, AppConstants {

    /**
     * Codes matched in onMessage with startsWith; none is a prefix of another, so the order of
     * those checks does not change which branch runs.
     */
    private static final String CANCLE_JOB = "CGB";

    private static final String CLOSED = "CLOSE";

    private static final String NEW_JOB = "NGB";

    /**
     * Unlike the other codes, this one must be the whole frame, compared ignoring case.
     */
    private static final String REGISTERED = "SRE";

    private static final String RIDE_LATER_JOB = "RLNJ";

    private static final String PASSENGER_CURRENT_BOOKING = "PCB";

    /**
     * Created once in getInstance and never replaced; the constructor is protected.
     */
    private static SocketHelper chatHelper = null;

    /**
     * Overwritten by every getInstance call, so broadcasts, notifications and service stops use
     * whichever context was passed last.
     */
    private static Context context;

    private WebSocketClient webSocketClient;

    private static final long TEN_SECONDS = 10000;

    private String userId;

    private ErrorListener errorListener;

    private Activity activity;

    /**
     * Set true only by an SRE frame and cleared on disconnect or error.
     */
    private boolean isRegistedred = false;

    /**
     * True only between onConnect and the next onDisconnect or onError; initSocketHelper and the
     * retry timer test it.
     */
    private boolean isConnected = false;

    private static AppPreferenceManager appPreferenceManager;

    /**
     * The total duration is System.currentTimeMillis(), the epoch time in milliseconds, a span of
     * decades, so once started the timer keeps ticking every TEN_SECONDS until cancelled.
     * CountDownTimer creates its Handler on the constructing thread's Looper, so the first
     * getInstance call must run on such a thread, and ticks run there.
     */
    private SocketCountDownTimer socketCountDownTimer = new SocketCountDownTimer(System.currentTimeMillis(), TEN_SECONDS);

    /**
     * Lets checkChatServiceConnected skip restarting a timer that is already running; cleared
     * wherever the timer is cancelled.
     */
    private boolean isStarted;

    /**
     * Shared by all three job notifications, so each new one replaces the one already shown.
     */
    public static final int NOTIFICATION_ID = 456789;

    /**
     * Level saved by increaseNotificationVolume for resetNotificationVolume; it is 0 until the
     * first increase.
     */
    private int currentNotificationVolume;

    private static String userRole;

    protected SocketHelper() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isRegistedred() {
        return isRegistedred;
    }

    public void setRegistedred(boolean isRegistedred) {
        this.isRegistedred = isRegistedred;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public WebSocketClient getWebSocketClient() {
        return webSocketClient;
    }

    public void setWebSocketClient(WebSocketClient webSocketClient) {
        this.webSocketClient = webSocketClient;
    }

    /**
     * Every call builds a fresh AppPreferenceManager, re-reads the stored user JSON and replaces
     * the static context and role, even though the instance itself is made only once, so later
     * calls change how the existing singleton connects.
     */
    public static SocketHelper getInstance(Context contexts) {
        appPreferenceManager = new AppPreferenceManager(contexts);
        // the role as PassengerMenuActivity reads it: the logged-in user's ("operator", "business owner")
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        // With no stored user or no role, the role becomes the empty string, which passes both
        // operator checks in connectChatService and in the timer.
        userRole = userModel != null && userModel.getUserRole() != null ? userModel.getUserRole() : "";
        context = contexts;
        if (chatHelper == null)
            chatHelper = new SocketHelper();
        return chatHelper;
    }

    /**
     * The flag turns true in onConnect, not when connect() is called.
     */
    public void initSocketHelper() {
        if (!isConnected())
            connectChatService(errorListener);
    }


    /**
     * Starts the timer at most once per run. isStarted stays true until onConnect,
     * dissconnectSocket, onDisconnect or a stopping tick clears it, and cancel before start makes
     * each run begin from a fresh countdown.
     */
    private void checkChatServiceConnected() {

        if (socketCountDownTimer != null) {
            if (!isStarted) {
                isStarted = true;
                socketCountDownTimer.cancel();
                socketCountDownTimer.start();
            }

        }

    }

    /**
     * Opens a client only when the network is up and the role is neither operator nor business
     * owner, ignoring case. Otherwise it does nothing, and a running timer simply tries again on
     * its next tick.
     */
    private void connectChatService(ErrorListener errorListener) {
        if (NetworkUtils.getInstance().isNetworkAvailable(context) && !userRole.equalsIgnoreCase("operator")
                && !userRole.equalsIgnoreCase("business owner")) {

            // The session key travels as a Cookie header on the handshake; a null key is sent as
            // "session=null".
            List<BasicNameValuePair> extraHeaders = Arrays.asList(new BasicNameValuePair("Cookie", "session=" + appPreferenceManager.getSessionKey()));
            ResponseParser responseParser = new ResponseParser(context);
            AppSettingsModel appSettingsModel = responseParser.getAppSettingsModel(appPreferenceManager.getAppSettingsData());
            WebSocketClient client;
            // A non-empty WebSocket path from the stored app settings wins over the fixed default
            // address; URI.create throws IllegalArgumentException on a malformed path.
            if (appSettingsModel != null && !TextUtils.isEmpty(appSettingsModel.getWebSocketPath())) {
                client = new WebSocketClient(URI.create(appSettingsModel.getWebSocketPath()), chatHelper, extraHeaders);
            } else {
                client = new WebSocketClient(URI.create("wss://realtime.example:9092/websocket"), chatHelper, extraHeaders);
            }

            if (client != null) {
                setWebSocketClient(client);
                getWebSocketClient().connect();
            }
        }
    }

    /**
     * The retry timer is stopped first so no later tick opens another client, then registration is
     * sent at once; the server's SRE reply is handled in onMessage.
     */
    @Override
    public void onConnect() {
        Logger.debug("Chat connected");
        socketCountDownTimer.cancel();
        isStarted = false;
        setConnected(true);
        registerUserToChatService();
    }

    public void dissconnectSocket() {
        if (socketCountDownTimer != null) {
            socketCountDownTimer.cancel();
            isStarted = false;
        }
        if (getWebSocketClient() != null) {
            getWebSocketClient().disconnect();
        }
    }

    /**
     * Sends the REG frame built from the user id, the stored push token and the session key. A
     * client must already be set, as after onConnect, or send throws NullPointerException.
     */
    public void registerUserToChatService() {
        if (appPreferenceManager != null) {
            userId = appPreferenceManager.getUserId();
            String deviceToken = GcmUtils.getInstance(context).getRegIdFromPref();
            String sessionKey = appPreferenceManager.getSessionKey();
            String registerMessage = createRegisterUserMessage(userId, deviceToken, sessionKey);
            SocketMessage chatMessage = new SocketMessage(registerMessage);
            // The register message carries the session key, so only the user id is logged
            Logger.debug("Chat Message---> register user " + userId);
            getWebSocketClient().send(chatMessage.toString());
        }
    }

    /**
     * Dispatches each text frame by its leading code; a frame matching none of them is only
     * logged.
     */
    @Override
    public void onMessage(String message) {
        Logger.debug("Web socket-->" + message);
        // Registration broadcasts status true, the counterpart of the false status sent in
        // onDisconnect.
        if (message.equalsIgnoreCase(REGISTERED)) {
            setRegistedred(true);
            Logger.debug(message);
            Intent intent = new Intent();
            intent.setAction("com.mitatra.passenger.SocketStatusBroadcast");
            intent.putExtra("com.mitatra.passenger.SocketStatusBroadcast", true);
            context.sendBroadcast(intent);
            DeviceUtils.sendOreoBroadcast(context, intent);
        } else if (message.startsWith(CANCLE_JOB)) {
            sendCancelJobByPassengerNotification();
        } else if (message.startsWith(RIDE_LATER_JOB)) {
            sendNewRideLaterJobNotification();
        } else if (message.startsWith(NEW_JOB)) {
            // A bare NGB with no payload is ignored; otherwise the arrival time is saved before
            // the notification is built.
            if (!message.equalsIgnoreCase(NEW_JOB)) {
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
                appPreferenceManager.setNewJobTime(System.currentTimeMillis());
                sendNewJobNotification(message);
            }
        } else if (message.startsWith(CLOSED)) {
            dissconnectSocket();
            appPreferenceManager.clearAllData();
            Intent intent = new Intent(context.getApplicationContext(), LocationTracker.class);
            context.stopService(intent);

        } else if (message.startsWith(PASSENGER_CURRENT_BOOKING)) {
            // Reads the role stored in preferences, not the userRole field parsed in getInstance;
            // role "6" or an empty role skips the broadcast. The payload is the frame minus
            // "PCB,", e.g. "PCB,{...}" becomes "{...}".
            if (!appPreferenceManager.getUserRole().equalsIgnoreCase("6") && !appPreferenceManager.getUserRole().equalsIgnoreCase("")) {
                Intent intent = new Intent();
                intent.setAction("com.mitatra.passenger.PassengerCurrentBookingBrodcast");
                intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", message.replace("PCB,", ""));
                context.sendBroadcast(intent);
                DeviceUtils.sendOreoBroadcast(context, intent);
            }

        }
    }

    /**
     * Fields are joined with backticks, e.g. user 42, token abc and key s1 give "REG`42`abc`s1"; a
     * null value appears as the text "null".
     */
    private String createRegisterUserMessage(String userId, String clientId, String sessionKey) {
        String reg = "REG" + "`" + userId + "`" + clientId + "`" + sessionKey;
        return reg;
    }

    /**
     * Binary frames are only logged.
     */
    @Override
    public void onMessage(byte[] data) {
        Logger.debug("New Message Recieved-->" + Arrays.toString(data));

    }

    /**
     * Clears both flags and any running timer, then restarts retrying only for code 0; for any
     * other code only initSocketHelper or a later onError reconnects. The false status broadcast
     * goes out for every code.
     */
    @Override
    public void onDisconnect(int code, String reason) {
        Logger.debug("Chat disconnected--->" + code + ":" + reason);
        setConnected(false);
        setRegistedred(false);
        socketCountDownTimer.cancel();
        isStarted = false;
        if (code == 0) {
            checkChatServiceConnected();
        }
        Intent intent = new Intent();
        intent.setAction("com.mitatra.passenger.SocketStatusBroadcast");
        intent.putExtra("com.mitatra.passenger.SocketStatusBroadcast", false);
        context.sendBroadcast(intent);
        DeviceUtils.sendOreoBroadcast(context, intent);
    }

    /**
     * Unlike onDisconnect, every error starts the retry timer, whatever its cause, unless one is
     * already running.
     */
    @Override
    public void onError(Exception error) {
        Logger.debug("exception-->" + error.getMessage());
        setConnected(false);
        setRegistedred(false);
        checkChatServiceConnected();

    }

    /**
     * When ApplicationController.IS_PAUSED is set, it posts a notification at maximum notification
     * volume and also launches DriverMenuActivity directly. Otherwise the payload goes to the
     * foreground UI as a NewJobBroadCast.
     */
    private void sendNewJobNotification(String message) {
        AlertDialogMessage.cancelPreviousAlertDialog();
        if (ApplicationController.IS_PAUSED) {
            increaseNotificationVolume();
            String notificationMsg = context.getResources().getString(R.string.hi_text) + " " + appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName() + ",\n" + context.getString(R.string.new_job_dialog_notification_msg);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The PendingIntent to launch our activity if the user selects this notification
            Intent intent = new Intent(context, DriverMenuActivity.class);
            intent.putExtra("NEW_JOB_NOTIFICATION", true);
            // The payload is the frame minus "NGB,", e.g. "NGB,{json}" becomes "{json}"; the
            // broadcast below carries the same string.
            intent.putExtra("TOUR_MODEL", message.replace("NGB,", ""));
            // FLAG_ONE_SHOT lets a tap on the notification fire this PendingIntent only once.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(context, 0,
                            intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "New Job Request Channel Id")
                    .setSmallIcon(PushMessagingService.getNotificationIcon())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                    .setContentText(notificationMsg);
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_beep));
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            // Restores the level saved by increaseNotificationVolume, so the raised volume lasts
            // only across notify.
            resetNotificationVolume();
            launchForNewJob();
        } else {
            Intent intent = new Intent();
            intent.setAction("com.mitatra.passenger.NewJobBroadCast");
            intent.putExtra("TOUR_MODEL", message.replace("NGB,", ""));
            context.sendBroadcast(intent);
            DeviceUtils.sendOreoBroadcast(context, intent);
        }
    }

    /**
     * Same paused or foreground split as sendNewJobNotification, but with no payload, no volume
     * change, no direct launch, the "Default Channel Id" channel, and the device's default sound,
     * vibration and lights through DEFAULT_ALL.
     */
    private void sendCancelJobByPassengerNotification() {
        AlertDialogMessage.cancelPreviousAlertDialog();
        if (ApplicationController.IS_PAUSED) {
            String notificationMsg = context.getResources().getString(R.string.hi_text) + " " + appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName() + ",\n" + context.getString(R.string.cancel_job_dialog_notification_msg);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The PendingIntent to launch our activity if the user selects this notification. The
            // three job notifications share one PendingIntent, so each updates it with its extras.
            Intent intent = new Intent(context, DriverMenuActivity.class);
            intent.putExtra("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", true);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(context, 0,
                            intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Default Channel Id")
                    .setSmallIcon(PushMessagingService.getNotificationIcon())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                    .setContentText(notificationMsg);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } else {
            Intent intent = new Intent();
            intent.setAction("com.mitatra.passenger.CancelJobBroadcast");
            context.sendBroadcast(intent);
            DeviceUtils.sendOreoBroadcast(context, intent);
        }
    }

    /**
     * Mirrors sendNewJobNotification's volume boost and custom beep, but passes no payload and
     * does not launch the activity; both paths carry false under the AdvanceBookingBroadcast key.
     */
    private void sendNewRideLaterJobNotification() {
        AlertDialogMessage.cancelPreviousAlertDialog();
        if (ApplicationController.IS_PAUSED) {
            increaseNotificationVolume();
            String notificationMsg = context.getResources().getString(R.string.hi_text) + " " + appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName() + ",\n" + context.getString(R.string.new_job_dialog_notification_msg);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The PendingIntent to launch our activity if the user selects this notification
            Intent intent = new Intent(context, DriverMenuActivity.class);
            intent.putExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", true);
            intent.putExtra("com.mitatra.passenger.AdvanceBookingBroadcast", false);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(context, 0,
                            intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "New Job Request Channel Id")
                    .setSmallIcon(PushMessagingService.getNotificationIcon())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                    .setContentText(notificationMsg);
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_beep));
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            resetNotificationVolume();
        } else {
            Intent intent = new Intent();
            intent.setAction("com.mitatra.passenger.AdvanceBookingBroadcast");
            intent.putExtra("com.mitatra.passenger.AdvanceBookingBroadcast", false);
            context.sendBroadcast(intent);
            DeviceUtils.sendOreoBroadcast(context, intent);
        }
    }

    /**
     * Saves the current notification stream level, then sets the stream to its maximum; flags 0
     * shows no volume UI.
     */
    public void increaseNotificationVolume() {
        if (context != null) {
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            currentNotificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
        }
    }

    /**
     * Restores the level saved by the last increase; called without one, it sets the stream to 0.
     */
    public void resetNotificationVolume() {
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentNotificationVolume, 0);
        }
    }

    private void launchForNewJob() {
        if (context != null) {
            Intent i = new Intent(context, DriverMenuActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may be an application or
            // service context rather than an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("NEW_JOB_NOTIFICATION", true);
            context.startActivity(i);
        }
    }

    /**
     * Inner class, so each tick reads the helper's connection flag, preferences and role directly.
     */
    private class SocketCountDownTimer extends CountDownTimer {

        public SocketCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps trying while disconnected with a non-empty session key and an allowed role.
            // For example, after an error the ticks at 0, 10 and 20 seconds each call
            // connectChatService until onConnect cancels the timer. Once connected, logged out or
            // blocked by role, the timer stops itself and clears isStarted.
            if (!isConnected() && appPreferenceManager.getSessionKey() != null && !appPreferenceManager.getSessionKey().equals("") && !userRole.equalsIgnoreCase("operator")
                    && !userRole.equalsIgnoreCase("business owner")) {
                connectChatService(errorListener);
            } else {
                socketCountDownTimer.cancel();
                isStarted = false;
            }
        }

        /**
         * Given the decades-long duration set in the field initializer, this is practically never
         * reached.
         */
        @Override
        public void onFinish() {

        }
    }
}
