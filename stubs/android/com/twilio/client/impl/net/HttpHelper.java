// Stand-in for the Twilio Client SDK's HTTP helper: the SDK is not available here; it hands out an Apache HttpClient 4.5 client.
package com.twilio.client.impl.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Makes the HTTP clients the SDK posts with.
 */
public class HttpHelper {

    private HttpHelper() {
    }

    /** A new client with the default settings and the system's proxy and TLS properties. */
    public static HttpClient getDefaultHttpClient() {
        return HttpClientBuilder.create().useSystemProperties().build();
    }
}
