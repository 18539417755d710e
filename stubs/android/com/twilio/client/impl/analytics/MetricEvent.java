// Stand-in for the Twilio Client SDK's metrics event: the SDK is not available here.
package com.twilio.client.impl.analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A metrics event published to the metrics gateway, built with MetricEvent.Builder.
 */
public class MetricEvent {

    private final Builder builder;
    private final long timestamp = System.currentTimeMillis();

    private MetricEvent(Builder builder) {
        this.builder = builder;
    }

    public JSONObject toJSONObject() throws JSONException {
        return Event.toJSON(builder.productName, builder.eventName, builder.groupName, builder.level,
                builder.payLoadType, builder.payLoad, timestamp);
    }

    /** Builds a MetricEvent. */
    public static class Builder {
        private String productName;
        private String eventName;
        private String groupName;
        private Constants.SeverityLevel level;
        private String payLoadType;
        private JSONArray payLoad;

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

        public Builder payLoad(JSONArray payLoad) {
            this.payLoad = payLoad;
            return this;
        }

        public MetricEvent build() {
            return new MetricEvent(this);
        }
    }
}
