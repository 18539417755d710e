package com.mitatra.model;

/**
 * Answer of twilio.json: the capability token of an in-app call and the id of its call log, which
 * the call's details are sent back under.
 */
public class TwilioTokenModel {

    private String token;
    private String twilioCallLogId;

    public String getToken() {
        return token;
    }

    public String getTwilioCallLogId() {
        return twilioCallLogId;
    }
}
