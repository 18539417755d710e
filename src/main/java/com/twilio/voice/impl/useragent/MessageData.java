package com.twilio.voice.impl.useragent;

import java.util.Collections;
import java.util.Map;

/**
 * This class represents SIP message data for sending messages.
 * The MessageData describes the headers, content type and body of the message to send.
 */
public class MessageData {

    private Map<String,String> headers;
    private String contentType;
    private String body;

    /**
     * Construct MessageData with necessary parameters to describe a SIP message.
     * @param headers Message headers.
     * @param contentType Message content-type.
     * @param body Message body.
     */
    public MessageData(Map<String,String> headers, String contentType, String body) {
        if(headers != null) {
            // The wrapper is a read-only view: callers of getHeaders cannot change it, but later
            // changes to the passed map still show through.
            this.headers = Collections.unmodifiableMap(headers);
        } else {
            // A null map becomes empty, so getHeaders never returns null.
            this.headers = Collections.emptyMap();
        }

        this.contentType = contentType;
        this.body = body;
    }

    /**
     * Construct MessageData with necessary parameters to specify a SIP message that has
     * only headers, so no body nor content-type.
     * @param headers Message headers.
     */
    public MessageData(Map<String,String> headers) {
        // Content type and body stay null here, and their getters return null.
        this(headers, null, null);
    }

    /**
     * Get the message headers.
     * @return Map containing the SIP headers.
     */
    public Map<String,String> getHeaders() {
        return headers;
    }

    /**
     * Get the message content-type value.
     * @return The value of the content-type header.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Get the message body.
     * @return The message body.
     */
    public String getBody() {
        return body;
    }
}
