// Stand-in for the Twilio Client SDK device listener: the voice-call service is not available here.
package com.twilio.client;

/**
 * Receives the state of a Device.
 */
public interface DeviceListener {
    void onStartListening(Device device);

    void onStopListening(Device device);

    void onStopListening(Device device, int errorCode, String errorMessage);

    boolean receivePresenceEvents(Device device);

    void onPresenceChanged(Device device, PresenceEvent presenceEvent);
}
