/*
 * Completes a last-location Maybe from a task's success result, and logs the coordinates and fix
 * time at trace level.
 */
package co.brimevio.plus.hms.advertising

import android.location.Location

import co.brimevio.plus.utils.log.Plog

import com.huawei.hmf.tasks.OnSuccessListener

import io.reactivex.MaybeEmitter

class LastLocationSuccessListener(private val emitter: MaybeEmitter<Location>) : OnSuccessListener<Location?> {
    override fun onSuccess(location: Location?) {
        Plog.trace("HMS", "Last known location retrieved",
                "Location" to location?.run { "${latitude} $longitude" },
                "Time" to location?.time
        )

        // A missing location means none is known, so the Maybe completes empty instead of failing.
        if (location == null) {
            emitter.onComplete()
        } else {
            emitter.onSuccess(location)
        }
    }
}
