// Stand-in for the Twilio Client SDK's analytics constants: the SDK is not available here.
package com.twilio.client.impl.analytics;

/**
 * Constants of published events.
 */
public class Constants {

    private Constants() {
    }

    /** Severity of a published event. */
    public enum SeverityLevel {
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }
}
