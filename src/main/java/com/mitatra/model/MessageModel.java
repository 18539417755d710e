package com.mitatra.model;

/**
 * The plain answer of the server: type ("SUCCESS", "error", "ERROR-BUSSINESS"), messages and status
 * code.
 */
public class MessageModel {

    private String type;
    private String[] messages;
    private int statusCode;

    public String getType() {
        return type;
    }

    public String[] getMessages() {
        return messages;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
