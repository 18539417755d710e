package com.mitatra.model;

/**
 * Answer of the track-me switch: the new setting and the server's message.
 */
public class TrackMeModel {

    private String trackMe;
    private String message;

    public String getTrackMe() {
        return trackMe;
    }

    public String getMessage() {
        return message;
    }
}
