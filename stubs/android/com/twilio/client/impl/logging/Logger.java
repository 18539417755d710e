// Stand-in for the Twilio Client SDK's logger: the SDK is not available here, so it writes to android.util.Log.
package com.twilio.client.impl.logging;

import android.util.Log;

/**
 * Logs under the simple name of the class it was made for.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> owner) {
        return new Logger(owner.getSimpleName());
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void e(String message) {
        Log.e(tag, message);
    }
}
