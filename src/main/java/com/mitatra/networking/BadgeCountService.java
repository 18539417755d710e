package com.mitatra.networking;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.mitatra.application.ApplicationController;
import com.mitatra.model.NotificationHistoryModel;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.Logger;

/**
 * Polls the badge count (unread notifications) while it runs: one call at start and then every
 * POLL_INTERVAL_MILLIS. Each answer is kept in ApplicationController.BADGE_COUNT and broadcast
 * with the action BADGE_COUNT_BROADCAST and the count in the extra BADGE_COUNT.
 */
public class BadgeCountService extends Service {

    private static final long POLL_INTERVAL_MILLIS = 60 * 1000;

    private Handler handler;
    private BadgeCountRunnable badgeCountRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        badgeCountRunnable = new BadgeCountRunnable();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start restarts the cycle instead of adding a second one.
        handler.removeCallbacks(badgeCountRunnable);
        handler.post(badgeCountRunnable);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(badgeCountRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Calls the badge count API and schedules the next call.
     */
    private class BadgeCountRunnable implements Runnable {
        @Override
        public void run() {
            ApiCallAsyncTask badgeCountApiCallAsyncTask = AsyncTaskForRequest.getBadgeCountApiCallAsyncTask(getApplicationContext(), new BadgeCountApiCallResult());
            badgeCountApiCallAsyncTask.execute(badgeCountApiCallAsyncTask);
            handler.postDelayed(this, POLL_INTERVAL_MILLIS);
        }
    }

    /**
     * Stores and broadcasts the count; an error or missing answer changes nothing.
     */
    private class BadgeCountApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            ResponseParser responseParser = new ResponseParser(getApplicationContext());
            responseParser.setToNoShowErrorToast(true);
            NotificationHistoryModel notificationHistoryModel = responseParser.getNotificationHistoryModel(result);
            if (notificationHistoryModel != null) {
                ApplicationController.BADGE_COUNT = notificationHistoryModel.getBadgeCount();
                Logger.debug("Badge count " + ApplicationController.BADGE_COUNT);
                Intent intent = new Intent(AppConstants.BADGE_COUNT_BROADCAST);
                intent.putExtra(AppConstants.BADGE_COUNT, ApplicationController.BADGE_COUNT);
                sendBroadcast(intent);
                DeviceUtils.sendOreoBroadcast(getApplicationContext(), intent);
            }
        }
    }
}
