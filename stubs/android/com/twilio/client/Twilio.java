// Stand-in for the Twilio Client SDK entry point: the voice-call service and its native SDK are not available here.
package com.twilio.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the voice-call service: initializes it and creates devices from capability tokens.
 */
public class Twilio {

    /** When true, requests look up a proxy through ProxySelector first. */
    public static boolean useHttpProxy = false;

    /** Handler of the main looper; every listener callback is posted there. */
    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Interface definition for the result of initialize.
     */
    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    private Twilio() {
    }

    /**
     * Initializes the service. The listener is told on the main looper once it is ready.
     */
    public static void initialize(Context context, final InitListener listener) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    /**
     * Creates a device that places calls with the given capability token.
     */
    public static Device createDevice(String capabilityToken, DeviceListener listener) {
        return new Device(capabilityToken, listener);
    }
}
