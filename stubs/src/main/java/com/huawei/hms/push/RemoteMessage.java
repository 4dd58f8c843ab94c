// Stands in for Huawei Push Kit's RemoteMessage: a downstream push or an upstream message with string data.
package com.huawei.hms.push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the data map, message id, sent time and urgency can be read here, while the real class also
 * exposes fields such as the recipient (getTo) and the TTL (getTtl).
 */
public class RemoteMessage {
    final String to;
    final String messageId;
    final int ttl;
    final Map<String, String> data;
    final long sentTime;
    final int urgency;

    RemoteMessage(String to, String messageId, int ttl, Map<String, String> data, long sentTime, int urgency) {
        this.to = to;
        this.messageId = messageId;
        this.ttl = ttl;
        this.data = data;
        this.sentTime = sentTime;
        this.urgency = urgency;
    }

    /** A delivered push: extras message_id, data (a Bundle of strings), sent_time and urgency. */
    static RemoteMessage fromDelivery(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        Bundle bundle = extras.getBundle("data");
        if (bundle != null) {
            for (String key : bundle.keySet()) data.put(key, String.valueOf(bundle.get(key)));
        }
        return new RemoteMessage(null, extras.getString("message_id"), 0, data,
                extras.getLong("sent_time", System.currentTimeMillis()), extras.getInt("urgency", 2));
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getOriginalUrgency() {
        return urgency;
    }

    public static class Builder {
        private final String to;
        private String messageId;
        private int ttl;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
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
            return new RemoteMessage(to, messageId, ttl, new HashMap<>(data), System.currentTimeMillis(), 0);
        }
    }
}
