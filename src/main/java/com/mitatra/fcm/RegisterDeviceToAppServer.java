/*
 * Sends the push token stored by GcmUtils to the server's device registration call on a background
 * task and only logs the answer. PushMessagingService starts it after storing a new token, and
 * only when a session key is stored.
 */
package com.mitatra.fcm;

import android.content.Context;

import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.utils.Logger;

/**
 * Registers this device and its push token (from GcmUtils) with the app server for the signed-in
 * user.
 */
public class RegisterDeviceToAppServer {

    private final Context context;

    public RegisterDeviceToAppServer(Context context) {
        this.context = context;
    }

    public void startRegisteringDevice() {
        // Gives "" when no token is stored or it was stored by another app version, and that empty
        // value is then sent as it is.
        String registrationId = GcmUtils.getInstance(context).getRegIdFromPref();
        ApiCallAsyncTask registerApiCallAsyncTask = AsyncTaskForRequest.getRegisterDeviceAsyncTask(context, registrationId, new RegisterDeviceApiCallResult());
        // The task is passed to its own execute call as the parameter.
        registerApiCallAsyncTask.execute(registerApiCallAsyncTask);
    }

    private class RegisterDeviceApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("Device registration answer " + result);
        }
    }
}
