// Stand-in for the Twilio Client SDK connection listener: the voice-call service is not available here.
package com.twilio.client;

/**
 * Receives the state of a Connection, on the main looper.
 */
public interface ConnectionListener {
    void onConnecting(Connection connection);

    void onConnected(Connection connection);

    void onDisconnected(Connection connection);

    void onDisconnected(Connection connection, int errorCode, String errorMessage);
}
