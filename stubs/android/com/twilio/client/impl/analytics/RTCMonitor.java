// Stand-in for the Twilio Client SDK's call-quality monitor: the SDK and its media engine are not available here.
package com.twilio.client.impl.analytics;

/**
 * Call-quality monitor; only its listener type is named by the callers.
 */
public class RTCMonitor {

    /** Receives call-quality notices; the stand-in service sends none. */
    public interface Listener {
    }
}
