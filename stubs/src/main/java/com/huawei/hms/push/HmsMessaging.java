// Stands in for Huawei Push Kit's HmsMessaging: topic subscriptions and the upstream outbox, kept on this device.
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class HmsMessaging {
    /** Bytes of data keys and values an upstream message may carry. */
    static final int MAX_MESSAGE_SIZE = 4096;
    static final int ERROR_MESSAGE_TOO_BIG = 907122041;
    private static final Pattern TOPIC = Pattern.compile("[\\w\\-.~%]{1,900}");
    private static HmsMessaging instance;

    private final Context context;
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());
    private final List<RemoteMessage> sent = Collections.synchronizedList(new ArrayList<>());

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new HmsMessaging(app);
        return instance;
    }

    public Task<Void> subscribe(String topic) {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            return Task.failed(new IllegalArgumentException("Invalid topic: " + topic));
        }
        // The topic is only added to a set on this device, so the subscription always succeeds for
        // a topic that matches the pattern; Push Kit's subscription goes through its server and
        // can fail, for example with no network.
        topics.add(topic);
        return Task.succeeded(null);
    }

    public Task<Void> unsubscribe(String topic) {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            return Task.failed(new IllegalArgumentException("Invalid topic: " + topic));
        }
        topics.remove(topic);
        return Task.succeeded(null);
    }

    public Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }

    /** Records the message, then reports it to the app's messaging service as sent, or failed when too big. */
    public void send(RemoteMessage message) {
        sent.add(message);
        int size = 0;
        for (Map.Entry<String, String> e : message.data.entrySet()) {
            size += e.getKey().getBytes(StandardCharsets.UTF_8).length
                    + String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8).length;
        }
        Intent report = new Intent().putExtra("message_id", message.messageId);
        if (size > MAX_MESSAGE_SIZE) {
            report.putExtra("message_type", "send_error")
                    .putExtra("error_code", ERROR_MESSAGE_TOO_BIG)
                    .putExtra("error", "Message of " + size + " bytes exceeds " + MAX_MESSAGE_SIZE);
        } else {
            report.putExtra("message_type", "sent");
        }
        new Handler(Looper.getMainLooper()).post(() -> HmsMessageService.deliver(context, report));
    }

    public List<RemoteMessage> getSentMessages() {
        return new ArrayList<>(sent);
    }
}
