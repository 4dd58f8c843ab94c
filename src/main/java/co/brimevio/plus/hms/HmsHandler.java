/*
 * Contract for forwarding HMS push callbacks: a received message, an upstream message sent or
 * failed by id, deleted messages, and a new token.
 */
package co.brimevio.plus.hms;

import com.huawei.hms.push.RemoteMessage;

/**
 * The HMS callbacks an app with its own HmsMessageService forwards to the SDK;
 * onMessageReceived returns true for messages the SDK handles.
 */
public interface HmsHandler {
    boolean onMessageReceived(RemoteMessage message);
    void onMessageSent(String messageId);
    void onSendError(String messageId, Exception e);
    void onDeletedMessages();
    void onNewToken(String token);
}
