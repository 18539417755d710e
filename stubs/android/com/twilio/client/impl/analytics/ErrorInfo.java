// Stand-in for the Twilio Client SDK's error details: the SDK is not available here.
package com.twilio.client.impl.analytics;

/**
 * An error code and its message, as handed to EventPublisherListener.onError.
 */
public class ErrorInfo {

    private final int errorCode;
    private final String errorMessage;

    public ErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
