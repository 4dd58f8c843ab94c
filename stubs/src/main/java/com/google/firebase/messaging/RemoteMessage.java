// Stands in for Firebase's RemoteMessage: one FCM message (recipient, id, time to live, string data), downstream or upstream.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String to;
    private final String messageId;
    private final int ttl;
    private final Map<String, String> data;

    private RemoteMessage(String to, String messageId, int ttl, Map<String, String> data) {
        this.to = to;
        this.messageId = messageId;
        this.ttl = ttl;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public String getTo() {
        return to;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getTtl() {
        return ttl;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static final class Builder {
        private final String to;
        private String messageId;
        private int ttl;
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
            // Any recipient, even null or empty, is kept in this stub, while Firebase's builder
            // throws IllegalArgumentException for an empty one.
            this.to = to;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, messageId, ttl, data);
        }
    }
}
