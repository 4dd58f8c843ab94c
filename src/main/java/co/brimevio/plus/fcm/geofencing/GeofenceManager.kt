/*
 * Holds the geofencing client and pending intent that geofence requests share. It also holds a
 * relay through which the receiver publishes triggered geofence request IDs to subscribers of
 * geofenceEventStream. Removal wraps the Play services task in a Single whose listeners map
 * success, failure and cancellation to its outcome.
 */
package co.brimevio.plus.fcm.geofencing

import android.app.PendingIntent
import android.content.Context
import co.brimevio.plus.fcm.GmsAvailabilityChecker
import co.brimevio.plus.fcm.geofence.GeofenceException
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.PublishRelay
import com.google.android.gms.location.LocationServices
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class GeofenceManager @Inject constructor(
    val context: Context,
    val geofencePendingIntent: PendingIntent
) {
    /**
     * Built on first use, so no client is created until a geofence is added or removed.
     */
    val geofencingClient by lazy {
        LocationServices.getGeofencingClient(context)
    }

    internal val geofenceEvents = PublishRelay.create<String>()
    /**
     * Exposes the same relay typed as Observable, so callers outside the module cannot push IDs.
     */
    val geofenceEventStream: Observable<String> = geofenceEvents

    /**
     * Asynchronously removes geofence.
     * Returned Single will emit true if successful and false if the removal was cancelled
     * or Google Play services is not available.
     * Single will report an error otherwise.
     */
    fun removeGeofence(geofenceId: String): Single<Boolean> {
        if(!GmsAvailabilityChecker.isGmsAvailable(context)) {
            return Single.just(false)
        }
        // The catch only sees errors from building the chain; the create lambda runs later, at
        // subscription.
        return try {
            Single.create<Boolean> { emitter ->
                val removeTask = geofencingClient.removeGeofences(listOf(geofenceId))
                removeTask.addOnSuccessListener {
                    Plog.info("FCM", "Geofence has been unregistered", "Id" to geofenceId)
                    emitter.onSuccess(true)
                }
                removeTask.addOnFailureListener {
                    emitter.tryOnError(GeofenceException("Removing geofence failed", it))
                }
                removeTask.addOnCanceledListener {
                    emitter.onSuccess(false)
                }
            }.subscribeOn(cpuThread()).observeOn(cpuThread())
        } catch (e: Exception) {
            Single.error(GeofenceException("Error occurred while removing geofence", e))
        }
    }
}
