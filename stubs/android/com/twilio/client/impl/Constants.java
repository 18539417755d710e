// Stand-in for the Twilio Client SDK's endpoint constants: the voice-call service and its gateways are not available here.
package com.twilio.client.impl;

/**
 * Endpoints of the voice-call service's event and metrics gateways.
 */
public class Constants {

    private static final String EVENT_GATEWAY = "https://eventgw.voice.example/v1";

    private Constants() {
    }

    /** URL that metrics events are posted to. */
    public static String getKeyKibanaMetricsHostUrl() {
        return EVENT_GATEWAY + "/EndpointMetrics";
    }

    /** URL that events are posted to. */
    public static String getKeyKibanaEventGatewayHostUrl() {
        return EVENT_GATEWAY + "/EndpointEvents";
    }
}
