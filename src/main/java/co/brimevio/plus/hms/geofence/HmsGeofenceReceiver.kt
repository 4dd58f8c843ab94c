/*
 * Receives geofence broadcasts from the HMS location service and handles them on cpuThread. For
 * each geofence in the event, it pushes that geofence's unique id into the geofence manager's
 * removed-ids relay. A null intent, an error code in the event and any exception are only logged,
 * never rethrown.
 */
package co.brimevio.plus.hms.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import co.brimevio.plus.hms.component.HmsComponent
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import com.huawei.hms.location.GeofenceData

class HmsGeofenceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // With no intent there is no geofence data to read, so the broadcast is dropped.
        intent ?: run {
            Plog.warn.useLogCatLevel(LogLevel.DEBUG).withTag("HMS")
                    .message("Null intent was received in Geofence").log()
            return
        }
        try {
            // The outer catch covers a failure to schedule the work and the inner one covers
            // failures inside it, so neither escapes onReceive.
            cpuThread {
                try {
                    Plog.info.useLogCatLevel(LogLevel.DEBUG).withTag("HMS")
                            .message("Geofence received").log()
                    // The component must already be registered. If it is missing, the exception is
                    // caught and logged below.
                    val hmsComp = BrimevioInternals.getComponent(HmsComponent::class.java)
                            ?: throw ComponentNotAvailableException("hms")
                    GeofenceData.getDataFromIntent(intent).apply {
                        if (!isFailure) {
                            // Every geofence in a successful event is reported, so subscribers to
                            // removedIds receive its id.
                            convertingGeofenceList.forEach { geofence ->
                                hmsComp.getGeofenceManager().removedIdsRelay.accept(geofence.uniqueId)
                            }
                        } else Plog.warn("HMS", "Error received in geofence service: $errorCode")
                    }
                } catch (e: Exception) {
                    Plog.error("HMS", e)
                }
            }
        } catch (e: Throwable) {
            Plog.error("HMS", e)
        }
    }
}
