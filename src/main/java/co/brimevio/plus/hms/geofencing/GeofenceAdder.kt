package co.brimevio.plus.hms.geofencing

import co.brimevio.plus.hms.geofence.GeofenceException
import co.brimevio.plus.messages.downstream.GeofenceMessage
import com.huawei.hmf.tasks.OnCanceledListener
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.location.GeofenceRequest
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Registers the geofences in the request so triggers are sent to the manager's pending intent;
 * emits true once the service accepts them, false when it hands back no task or cancels it.
 */
class GeofenceAdder(
        private val manager: GeofenceManager,
        private val request: GeofenceRequest,
        private val message: GeofenceMessage)
    : SingleOnSubscribe<Boolean> {
    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        val geofenceTask = manager.geofencingService.createGeofenceList(request, manager.geofencePendingIntent)
        geofenceTask?.apply {
            addOnSuccessListener(object : OnSuccessListener<Void> {
                override fun onSuccess(ignored: Void?) {
                    emitter.onSuccess(true)
                }
            })
            addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    // The message id in the error text ties a failed add back to its geofence
                    // message; tryOnError ignores the error if the Single is already disposed.
                    emitter.tryOnError(GeofenceException(
                            "Adding or updating geofence failed - ${message.id}", e))
                }
            })
            addOnCanceledListener(object : OnCanceledListener {
                override fun onCanceled() {
                    // A cancelled add counts as not added, as a cancelled removal does.
                    emitter.onSuccess(false)
                }
            })
        } ?: emitter.onSuccess(false)
    }
}
