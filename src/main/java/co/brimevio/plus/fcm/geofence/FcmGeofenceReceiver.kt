/*
 * Receives the geofence broadcasts that Play services sends through the pending intent, and
 * forwards each triggering geofence's request ID into the geofence manager's event relay. The work
 * runs in a block handed to cpuThread, which looks up the FCM component on every broadcast; errors
 * inside it are logged, not rethrown.
 */
package co.brimevio.plus.fcm.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import co.brimevio.plus.fcm.component.BrimevioFcmComponent
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import com.google.android.gms.location.GeofencingEvent

class FcmGeofenceReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent carries no event, so it is logged at debug level and dropped.
        if (intent == null) {
            Plog.warn.useLogCatLevel(LogLevel.DEBUG).withTag("FCM")
                    .message("Null intent was received in Geofence").log()
            return
        }

        // The outer catch covers any Throwable from handing the block to cpuThread, while the
        // inner one covers the component lookup and event handling.
        try {
            cpuThread {
                Plog.info.useLogCatLevel(LogLevel.DEBUG)
                        .withTag("FCM")
                        .message("Geofence received")
                        .log()
                try {
                    val fcmComponent =
                            BrimevioInternals.getComponent(BrimevioFcmComponent::class.java)
                    ?: throw ComponentNotAvailableException("fcm")
                    // If no event can be read from the intent, only the block is left and nothing
                    // is logged.
                    val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return@cpuThread
                    if (!geofencingEvent.hasError()) {
                        geofencingEvent.triggeringGeofences?.forEach {
                            fcmComponent.getGeofenceManager().geofenceEvents.accept(it.requestId)
                        }
                    } else {
                        Plog.warn("FCM", "Error received in geofence service: ${geofencingEvent.errorCode}")
                    }
                } catch (e: Exception) {
                    Plog.error("FCM", e)
                }
            }
        } catch (t: Throwable) {
            Plog.error("FCM", t)
        }
    }
}
