/*
 * Registers the app's notification channels on Android O and later, reports whether the user has
 * turned notifications off, and opens the matching system settings screens. A caller builds it
 * with a Context and calls createNotificationChannels before posting to any of the channel ids.
 * Later it uses the check methods to decide whether to send the user to a settings screen. Each
 * check reads channel state from the system NotificationManager on every call; the object holds no
 * state besides the Context.
 */
package com.mitatra.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;

import com.mitatra.R;

public class NotificationChannelsUtil {

    /**
     * Used for string and colour resources, the NotificationManager service, the package name and
     * starting settings activities.
     */
    private Context context;
    /**
     * Channel ids are the keys the system stores channels under; a new id makes a new channel and
     * leaves any channel stored under the old id in the user's settings.
     */
    public static final String DEFAULT_CHANNEL_ID = "Default Channel Id";
    public static final String FOREGROUND_SERVICE_CHANNEL_ID = "Foreground Service Channel Id";
    public static final String NEW_JOB_CHANNEL_ID = "New Job Request Channel Id";

    public NotificationChannelsUtil(Context context) {
        this.context = context;
    }

    /**
     * Safe to call more than once, since the platform accepts creating a channel whose id already
     * exists.
     */
    public void createNotificationChannels() {

        // Channels exist only from API 26 (O); on older versions this method creates nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // build-time user type check; never true in this build
            if ("5".trim().equalsIgnoreCase("6")) {
                createChannelforNewJob();
                createChannelForForeGroundService();
            }

            // Runs on every O+ call whatever the check above gives, so at present only the default
            // channel is registered.
            createDefaultNotificationChannel();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createDefaultNotificationChannel() {

        CharSequence name = context.getString(R.string.default_notification_channel);
        String description = context.getString(R.string.default_notification_channel);
        // IMPORTANCE_DEFAULT plays a sound but does not pop up over other apps.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, name, importance);
        notificationChannel.setDescription(description);
        // No badge dot on the launcher icon for notifications in this channel.
        notificationChannel.setShowBadge(false);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        assert notificationManager != null;
        // Importance, sound, lights and vibration are fixed when a channel is first created;
        // calling this again with the same id changes only name and description, so changing those
        // settings needs a new channel id.
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannelForForeGroundService() {

        CharSequence name = context.getString(R.string.driver_online_notification_channel);
        String description = context.getString(R.string.driver_online_notification_channel);
        // IMPORTANCE_MAX is the highest level, so notifications on this channel can pop up over
        // other apps.
        int importance = NotificationManager.IMPORTANCE_MAX;
        NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_SERVICE_CHANNEL_ID, name, importance);
        notificationChannel.setDescription(description);
        notificationChannel.setShowBadge(false);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        assert notificationManager != null;
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannelforNewJob() {

        CharSequence name = context.getString(R.string.new_job_notification_channel);
        String description = context.getString(R.string.new_job_notification_channel);
        int importance = NotificationManager.IMPORTANCE_MAX;
        NotificationChannel newJobNotificationChannel = new NotificationChannel(NEW_JOB_CHANNEL_ID, name, importance);
        newJobNotificationChannel.setDescription(description);
        newJobNotificationChannel.enableVibration(true);
        newJobNotificationChannel.enableLights(true);
        // The light colour is the ARGB int of the app colour resource.
        newJobNotificationChannel.setLightColor(context.getResources().getColor(R.color.app_color));
        newJobNotificationChannel.setShowBadge(false);
        // USAGE_NOTIFICATION makes the custom sound play as a notification rather than as media.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        // The sound is the raw resource URI from getNewJobSoundUri, fixed once the channel exists.
        newJobNotificationChannel.setSound(getNewJobSoundUri(), audioAttributes);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        assert notificationManager != null;
        notificationManager.createNotificationChannel(newJobNotificationChannel);
    }

    /**
     * True means the user must re-enable something. On O+ the constant string comparison below is
     * false, so the per-channel checks are not reached, and on every API level the result comes
     * only from the app-wide areNotificationsEnabled switch.
     */
    public boolean isNotificationDisabled() {
        boolean isNotificationDisabled = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if("5".trim().equalsIgnoreCase("6")) {
                // Short-circuit order: the new job channel first, then the foreground service
                // channel, then the app-wide switch; any one blocked gives true.
                if (isNewJobNotificationChannelChanged() || isForegroundServiceDisabled() || !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    isNotificationDisabled = true;
                }
            } else {
                if(NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    isNotificationDisabled = false;
                } else {
                    isNotificationDisabled = true;
                }
            }
        } else {
            if(NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                isNotificationDisabled = false;
            } else {
                isNotificationDisabled = true;
            }
        }
        return isNotificationDisabled;
    }

    /**
     * True only when the new job channel exists and the user has set it to IMPORTANCE_NONE
     * (blocked). A channel that was never created gives false, the same as an enabled one.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isNewJobNotificationChannelChanged() {
        boolean isDisabled = false;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        assert notificationManager != null;
        // Returns null when no channel has this id, for example before createNotificationChannels
        // has made it.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NEW_JOB_CHANNEL_ID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notificationChannel != null) {
                Uri sound = notificationChannel.getSound();
                boolean shouldVibrate = notificationChannel.shouldVibrate();
                int importance = notificationChannel.getImportance();
                if(importance == NotificationManager.IMPORTANCE_NONE) {
                    isDisabled = true;
                }
            }
        }
        return isDisabled;
    }

    /**
     * Same rule as the new job check, applied to the foreground service channel: blocked gives
     * true, missing or enabled gives false.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isForegroundServiceDisabled() {
        boolean isDisabled = false;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        assert notificationManager != null;
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(FOREGROUND_SERVICE_CHANNEL_ID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notificationChannel != null) {
                Uri sound = notificationChannel.getSound();
                boolean shouldVibrate = notificationChannel.shouldVibrate();
                int importance = notificationChannel.getImportance();
                if(importance == NotificationManager.IMPORTANCE_NONE) {
                    isDisabled = true;
                }
            }
        }
        return isDisabled;
    }

    /**
     * Opens the app's notification screen in system settings; below O it does nothing.
     */
    public void openNotificationSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent i = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Needed because the context may not be an Activity; starting an activity from a
            // non-Activity context without this flag throws.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            context.startActivity(i);
        }
    }

    /**
     * Same screen as openNotificationSettings, with the foreground service channel id added as an
     * extra.
     */
    public void openForegroundServiceChannelSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, FOREGROUND_SERVICE_CHANNEL_ID);
            context.startActivity(intent);
        }
    }

    /**
     * Same screen as openNotificationSettings, with the new job channel id added as an extra.
     */
    public void openNewJobNotificationChannelSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, NEW_JOB_CHANNEL_ID);
            context.startActivity(intent);
        }
    }

    public Uri getNewJobSoundUri() {
        Uri uri = Uri.parse("android.resource://"
                + context.getPackageName() + "/" + R.raw.notification_beep);
        return uri;
    }

    /**
     * True when the new job channel exists and its importance is anything but IMPORTANCE_MAX:
     * lowered to HIGH gives true, and so does blocked (NONE). A missing channel gives false.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isNewJobNotificationImpChanged() {
        boolean isChanged = false;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        assert notificationManager != null;
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NEW_JOB_CHANNEL_ID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notificationChannel != null) {
                int importance = notificationChannel.getImportance();
                if(importance != NotificationManager.IMPORTANCE_MAX) {
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

    /**
     * Same test as isNewJobNotificationImpChanged, for the foreground service channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isForegroundServiceNotificationImpChanged() {
        boolean isChanged = false;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        assert notificationManager != null;
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(FOREGROUND_SERVICE_CHANNEL_ID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notificationChannel != null) {
                int importance = notificationChannel.getImportance();
                if(importance != NotificationManager.IMPORTANCE_MAX) {
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

}
