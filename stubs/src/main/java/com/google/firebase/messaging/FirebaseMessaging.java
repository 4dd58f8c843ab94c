// Stands in for Firebase Cloud Messaging (the client and the FCM server's part): token, topics, upstream outbox and delivery to the app's FirebaseMessagingService.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String UPSTREAM_DOMAIN = "@fcm.googleapis.com";
    private static final int MAX_PAYLOAD_BYTES = 4096;
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    /** Events reach the app's service one at a time, off the main thread, as FCM delivers them. */
    private static final Executor SERVICE_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "firebase-messaging-service");
        thread.setDaemon(true);
        return thread;
    });

    private interface ServiceEvent {
        void deliverTo(FirebaseMessagingService service);
    }

    private final FirebaseApp app;
    private final SharedPreferences store;
    private final Set<String> topics = new LinkedHashSet<>();
    private final List<RemoteMessage> outbox = new ArrayList<>();

    FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        store = app.getApplicationContext()
                .getSharedPreferences("firebase_messaging_" + app.getName(), Context.MODE_PRIVATE);
    }

    /**
     * The registration token, made on the first request and kept until deleteToken; a new token is
     * also reported to the app's service (onNewToken).
     */
    public Task<String> getToken() {
        String token;
        synchronized (this) {
            token = store.getString("token", null);
            if (token == null) {
                byte[] bytes = new byte[100];
                new SecureRandom().nextBytes(bytes);
                String fid = FirebaseInstallations.getInstance(app).getId().getResult();
                token = fid + ":APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                store.edit().putString("token", token).apply();
                String newToken = token;
                dispatch(service -> service.onNewToken(newToken));
            }
        }
        // The task is already complete in this stub, while Firebase fetches the token in the
        // background and completes the task later.
        return Tasks.forResult(token);
    }

    /**
     * Invalidates the token; the server drops its topic subscriptions with it.
     */
    public synchronized Task<Void> deleteToken() {
        store.edit().remove("token").apply();
        topics.clear();
        return Tasks.forResult(null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        // A name given as "/topics/name" fails in this stub, while Firebase strips that prefix,
        // with a warning, before it checks the name.
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        getToken();
        synchronized (this) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (this) {
            topics.remove(topic);
        }
        return Tasks.forResult(null);
    }

    /**
     * Hands an upstream message to the server, which keeps it in the outbox and then reports it to
     * the app's service as sent, or as a send error when it is not addressed to this app's sender
     * ("SENDER_ID@fcm.googleapis.com"), has no id, or its data is over 4096 bytes.
     */
    public void send(RemoteMessage message) {
        synchronized (outbox) {
            outbox.add(message);
        }
        String messageId = message.getMessageId();
        String recipient = app.getOptions().getGcmSenderId() + UPSTREAM_DOMAIN;
        int size = 0;
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            size += entry.getKey().getBytes(StandardCharsets.UTF_8).length;
            size += entry.getValue() == null ? 0 : entry.getValue().getBytes(StandardCharsets.UTF_8).length;
        }
        SendException error = null;
        if (messageId == null || !recipient.equals(message.getTo())) {
            error = new SendException(SendException.ERROR_INVALID_PARAMETERS, "Invalid parameters: to=" + message.getTo());
        } else if (size > MAX_PAYLOAD_BYTES) {
            error = new SendException(SendException.ERROR_SIZE, "Message too big: " + size + " bytes");
        }
        SendException sendError = error;
        dispatch(service -> {
            if (sendError == null) {
                service.onMessageSent(messageId);
            } else {
                service.onSendError(messageId, sendError);
            }
        });
    }

    /**
     * Stand-in only, the server's view: the upstream messages it received, in order.
     */
    public List<RemoteMessage> getOutbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    /**
     * Stand-in only, the server's view: the topics this app instance is subscribed to.
     */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }

    /**
     * Stand-in only, the server's part: sends a downstream message to this app instance; it
     * reaches the app's service (onMessageReceived) as on a device.
     */
    public void deliver(RemoteMessage message) {
        dispatch(service -> service.onMessageReceived(message));
    }

    /**
     * Creates the app's messaging service (the one whose intent filter has MESSAGING_EVENT) as
     * Android creates a service, and hands it the event on the service thread.
     */
    private void dispatch(ServiceEvent event) {
        Context context = app.getApplicationContext();
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            Log.w(TAG, "No service with action " + ACTION_MESSAGING_EVENT + " in the manifest, event dropped");
            return;
        }
        String serviceName = services.get(0).serviceInfo.name;
        SERVICE_THREAD.execute(() -> {
            try {
                FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(serviceName)
                        .getDeclaredConstructor().newInstance();
                service.onCreate();
                event.deliverTo(service);
                service.onDestroy();
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "Could not create messaging service " + serviceName, e);
            }
        });
    }
}
