// Stand-in for the Twilio Client SDK connection: the voice-call service is not available here.
package com.twilio.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One call placed by a Device. Its state changes reach the ConnectionListener on the main looper.
 */
public class Connection {

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final ConnectionListener listener;
    private boolean disconnected;

    Connection(Map<String, String> callParameters, ConnectionListener listener) {
        if (callParameters != null) {
            parameters.putAll(callParameters);
        }
        // Each call gets its own call SID: "CA" and 32 hex digits.
        parameters.put("CallSid", "CA" + UUID.randomUUID().toString().replace("-", ""));
        this.listener = listener;
    }

    // Reports connecting, then connected.
    void start() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnecting(Connection.this);
                listener.onConnected(Connection.this);
            }
        });
    }

    /**
     * The parameters the call was placed with, and its "CallSid".
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Hangs up; the listener is told once.
     */
    public synchronized void disconnect() {
        if (disconnected) {
            return;
        }
        disconnected = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Connection.this);
            }
        });
    }

    private void post(Runnable runnable) {
        if (listener != null) {
            Twilio.MAIN_HANDLER.post(runnable);
        }
    }
}
