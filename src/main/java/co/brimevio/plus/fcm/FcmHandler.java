/*
 * Callbacks for Firebase Cloud Messaging events: incoming messages, send results and failures,
 * deleted messages and new registration tokens.
 */
package co.brimevio.plus.fcm;

import com.google.firebase.messaging.RemoteMessage;

@SuppressWarnings("unused")
public interface FcmHandler {
    boolean onMessageReceived(RemoteMessage message);
    void onMessageSent(String messageId);
    void onSendError(String messageId, Exception e);
    void onDeletedMessages();
    void onNewToken(String token);
}
