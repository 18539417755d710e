// Stand-in for the Twilio Client SDK's analytics event: the SDK is not available here.
package com.twilio.client.impl.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event published to the event gateway, built with Event.Builder.
 */
public class Event {

    private final Builder builder;
    private final long timestamp = System.currentTimeMillis();

    private Event(Builder builder) {
        this.builder = builder;
    }

    public JSONObject toJSONObject() throws JSONException {
        return toJSON(builder.productName, builder.eventName, builder.groupName, builder.level,
                builder.payLoadType, builder.payLoad, timestamp);
    }

    // The JSON form shared by events and metrics events.
    static JSONObject toJSON(String productName, String eventName, String groupName,
                             Constants.SeverityLevel level, String payLoadType, Object payLoad,
                             long timestamp) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("publisher", productName);
        json.put("name", eventName);
        json.put("group", groupName);
        json.put("level", level != null ? level.name() : null);
        json.put("payload_type", payLoadType);
        json.put("payload", payLoad);
        json.put("timestamp", timestamp);
        return json;
    }

    /** Builds an Event. */
    public static class Builder {
        private String productName;
        private String eventName;
        private String groupName;
        private Constants.SeverityLevel level;
        private String payLoadType;
        private JSONObject payLoad;

        public Builder productName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder groupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public Builder level(Constants.SeverityLevel level) {
            this.level = level;
            return this;
        }

        public Builder payLoadType(String payLoadType) {
            this.payLoadType = payLoadType;
            return this;
        }

        public Builder payLoad(JSONObject payLoad) {
            this.payLoad = payLoad;
            return this;
        }

        public Event build() {
            return new Event(this);
        }
    }
}
