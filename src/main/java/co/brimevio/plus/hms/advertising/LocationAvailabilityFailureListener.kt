/*
 * Fails an availability Single with the task's exception, ignoring the error if already disposed.
 */
package co.brimevio.plus.hms.advertising

import com.huawei.hmf.tasks.OnFailureListener

import io.reactivex.SingleEmitter

class LocationAvailabilityFailureListener(private val emitter: SingleEmitter<Boolean>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        emitter.tryOnError(e)
    }
}
