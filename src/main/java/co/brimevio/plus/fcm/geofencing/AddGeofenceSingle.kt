/*
 * Adapts the Play services add-geofences task to an RxJava Single. Subscribing submits the request
 * with the manager's client and pending intent. It then emits true on success, or a
 * GeofenceException naming the message's id on failure.
 */
package co.brimevio.plus.fcm.geofencing

import co.brimevio.plus.fcm.geofence.GeofenceException
import co.brimevio.plus.messages.downstream.GeofenceMessage
import com.google.android.gms.location.GeofencingRequest
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class AddGeofenceSingle(
    private val manager: GeofenceManager,
    private val request: GeofencingRequest,
    private val geofence: GeofenceMessage
) : SingleOnSubscribe<Boolean>{
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        val geofencingClient = manager.geofencingClient
        val task = geofencingClient.addGeofences(request, manager.geofencePendingIntent)
        task.addOnSuccessListener {
            emitter.onSuccess(true)
        }
        task.addOnFailureListener {
            // tryOnError drops the error if the subscriber has already disposed.
            emitter.tryOnError(GeofenceException("Adding or updating geofence failed - ${geofence.id}", it))
        }
    }
}
