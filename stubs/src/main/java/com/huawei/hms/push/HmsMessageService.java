// Stands in for Huawei Push Kit's HmsMessageService: the app's service that push events are delivered to.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * The push service starts the app's service declared with {@link #ACTION} and an intent carrying
 * "message_type": "received" (message_id, data Bundle, sent_time, urgency), "new_token" (token),
 * "sent" (message_id), "send_error" (message_id, error_code, error) or "deleted".
 */
public class HmsMessageService extends Service {
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            String type = String.valueOf(intent.getStringExtra("message_type"));
            String messageId = intent.getStringExtra("message_id");
            switch (type) {
                case "received":
                    onMessageReceived(RemoteMessage.fromDelivery(intent.getExtras()));
                    break;
                case "new_token":
                    onNewToken(intent.getStringExtra("token"));
                    break;
                case "sent":
                    onMessageSent(messageId);
                    break;
                case "send_error":
                    onSendError(messageId, new SendException(
                            intent.getIntExtra("error_code", 0), intent.getStringExtra("error")));
                    break;
                case "deleted":
                    onDeletedMessages();
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String messageId) {
    }

    public void onSendError(String messageId, Exception exception) {
    }

    public void onDeletedMessages() {
    }

    /** Starts the app's messaging service with the event, as the push service does; false if none is declared. */
    static boolean deliver(Context context, Intent event) {
        event.setAction(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty()) return false;
        event.setClassName(context, services.get(0).serviceInfo.name);
        context.startService(event);
        return true;
    }
}
