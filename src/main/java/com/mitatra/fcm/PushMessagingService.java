package com.mitatra.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mitatra.R;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.Logger;
import com.mitatra.utils.NotificationChannelsUtil;

/**
 * Receives what the push channel delivers, as the extras of the starting intent:
 * - a new push token (FCM_TOKEN_REFRESH true, the token in FCM_TOKEN_VALUE): stored through
 *   GcmUtils and, for a signed-in user, registered with the app server;
 * - a push message (its text in "message", its kind in "type"): shown as a notification when the
 *   user has push alerts on. Tapping it opens the passenger menu on the booking history for a
 *   PAYMENT_COMPLETED message, otherwise on the notification list; a driver's opens the driver
 *   menu on the notification list.
 */
public class PushMessagingService extends Service {

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TYPE = "type";

    /**
     * Small icon of every notification the app posts.
     */
    public static int getNotificationIcon() {
        return R.drawable.img_notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getBooleanExtra(AppConstants.FCM_TOKEN_REFRESH, false)) {
                onNewToken(intent.getStringExtra(AppConstants.FCM_TOKEN_VALUE));
            } else if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_MESSAGE))) {
                onMessageReceived(intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_TYPE));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onNewToken(String token) {
        Logger.debug(AppConstants.FCM_TAG + " " + token);
        GcmUtils.getInstance(this).storeRegIdInPref(token);
        if (!TextUtils.isEmpty(new AppPreferenceManager(this).getSessionKey())) {
            new RegisterDeviceToAppServer(getApplicationContext()).startRegisteringDevice();
        }
    }

    private void onMessageReceived(String message, String type) {
        Logger.debug("Push message " + type + " " + message);
        // The push alert switch is stored as the text "true" or "false".
        if (!"true".equalsIgnoreCase(new AppPreferenceManager(this).getNotificationSent())) {
            return;
        }
        boolean isDriver = "6".equals(new AppPreferenceManager(this).getUserRole());
        Intent intent = new Intent(this, isDriver ? DriverMenuActivity.class : PassengerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!isDriver && AppConstants.NOTIFICATION_TYPE_PAYMENT_COMPLETED.equalsIgnoreCase(type)) {
            intent.putExtra("MY_BOOKING_HISTORY", true);
        } else {
            intent.putExtra("IS_TO_NOTIFICATION", true);
        }
        int notificationId = (int) (System.currentTimeMillis() & 0x7fffffff);
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannelsUtil.DEFAULT_CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(getResources().getColor(R.color.notification_bg_color))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }
}
