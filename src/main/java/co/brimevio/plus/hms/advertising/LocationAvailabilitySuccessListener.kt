/*
 * Bridges the HMS task's success callback to an RxJava SingleEmitter, so the Single built by
 * checkLocationAvailability succeeds with the availability flag.
 */
package co.brimevio.plus.hms.advertising

import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.location.LocationAvailability

import io.reactivex.SingleEmitter

class LocationAvailabilitySuccessListener(private val emitter: SingleEmitter<Boolean>) : OnSuccessListener<LocationAvailability?> {
    /**
     * A null result emits false rather than an error, so subscribers still receive a Boolean.
     */
    override fun onSuccess(locationAvailability: LocationAvailability?) {
        // Emits the reported availability flag as the single value.
        emitter.onSuccess(locationAvailability?.isLocationAvailable ?: false)
    }
}
