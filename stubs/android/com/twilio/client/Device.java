// Stand-in for the Twilio Client SDK device: the voice-call service is not available here.
package com.twilio.client;

import java.util.Map;

/**
 * A device made from a capability token; it places outgoing calls until it is released.
 */
public class Device {

    private final DeviceListener listener;
    private boolean released;

    Device(String capabilityToken, DeviceListener listener) {
        if (capabilityToken == null) {
            throw new IllegalArgumentException("capabilityToken must not be null.");
        }
        this.listener = listener;
        // The device listens as soon as it is created.
        post(true);
    }

    /**
     * Places a call with the given parameters. Returns null once the device is released.
     */
    public synchronized Connection connect(Map<String, String> parameters, ConnectionListener connectionListener) {
        if (released) {
            return null;
        }
        Connection connection = new Connection(parameters, connectionListener);
        connection.start();
        return connection;
    }

    /**
     * Releases the device: it stops listening and places no more calls.
     */
    public synchronized void release() {
        if (!released) {
            released = true;
            post(false);
        }
    }

    // Tells the listener, on the main looper, that the device started or stopped listening.
    private void post(final boolean started) {
        if (listener == null) {
            return;
        }
        Twilio.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    listener.onStartListening(Device.this);
                } else {
                    listener.onStopListening(Device.this);
                }
            }
        });
    }
}
