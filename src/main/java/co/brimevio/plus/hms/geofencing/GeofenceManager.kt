/*
 * Removes geofences from the HMS geofence service as an RxJava Single. The Single emits true once
 * the service confirms the removal, and false when HMS is unavailable, no task comes back or the
 * task is cancelled. A failed task becomes a GeofenceException error. The class also holds the
 * pending intent that geofences are registered with, and the relay that the broadcast receiver
 * fills with the ids of triggered geofences.
 */
package co.brimevio.plus.hms.geofencing

import android.app.PendingIntent
import android.content.Context
import co.brimevio.plus.hms.advertising.HmsAvailability
import co.brimevio.plus.hms.geofence.GeofenceException
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.PublishRelay
import com.huawei.hmf.tasks.OnCanceledListener
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.location.LocationServices
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import javax.inject.Inject

/**
 * Manages addition and removal of geofences with the HMS geofence service
 */
class GeofenceManager @Inject constructor(
        val context: Context,
        internal val geofencePendingIntent: PendingIntent) {
    /**
     * The service is looked up on first use and then shared by every add and remove call.
     */
    internal val geofencingService by lazy { LocationServices.getGeofenceService(context) }
    /**
     * removedIds exposes this same relay typed as an Observable, so callers outside this code
     * subscribe rather than push.
     */
    val removedIdsRelay = PublishRelay.create<String>()
    val removedIds: Observable<String>
        get() = removedIdsRelay

    /**
     * Removes the geofence with the given id from the HMS geofence service
     */
    fun removeGeofence(geofenceId: String): Single<Boolean> {
        // Without HMS the call returns false at once and never touches the service.
        if (!HmsAvailability.isHmsAvailable(context)) {
            return Single.just(false)
        }
        return try {
            // Nothing runs until subscription. The delete request is made on cpuThread and the
            // result is delivered there as well.
            Single.create(GeofenceRemover(this, geofenceId))
                    .subscribeOn(cpuThread())
                    .observeOn(cpuThread())

        } catch (e: Exception) {
            // Any exception while assembling the Single is turned into an error Single instead of
            // being thrown to the caller.
            Single.error<Boolean>(GeofenceException("Error occurred while removing geofence", e))
        }
    }

    private class GeofenceRemover(private val geofenceManager: GeofenceManager, private val geofenceId: String)
        : SingleOnSubscribe<Boolean> {
        override fun subscribe(emitter: SingleEmitter<Boolean>) {
            // Only this one id is sent to the service for deletion.
            val removeGeofenceTask = geofenceManager.geofencingService.deleteGeofenceList(listOf(geofenceId))
            // A null task means no request was started, so false is emitted rather than waiting
            // for a callback that will not come.
            removeGeofenceTask?.apply {
                addOnSuccessListener(RemoveSuccessListener(this@GeofenceRemover, emitter))
                addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        // tryOnError drops the error if the Single has already ended or been
                        // disposed, instead of passing it to RxJava's global handler.
                        emitter.tryOnError(GeofenceException(
                                "Removing geofence failed", e))
                    }
                })
                addOnCanceledListener(object : OnCanceledListener {
                    override fun onCanceled() {
                        emitter.onSuccess(false)
                    }
                })
            } ?: emitter.onSuccess(false)
        }

        private class RemoveSuccessListener(private val geofenceRemover: GeofenceRemover,
                                            private val emitter: SingleEmitter<Boolean>)
            : OnSuccessListener<Void> {
            /**
             * The removed id is logged before true is emitted.
             */
            override fun onSuccess(ignored: Void?) {
                Plog.info("HMS", "Geofence has been unregistered", "Id" to geofenceRemover.geofenceId)
                emitter.onSuccess(true)
            }
        }
    }
}
