/*
 * Wraps the Huawei fused location client in RxJava types. One-shot reads of the last location and
 * of location availability come back as a Maybe and a Single, completed by task listeners. Fresh
 * fixes arrive through this object acting as its own LocationCallback and are pushed into
 * locationRelay. Each entry point first checks HMS availability and falls back to empty, false or
 * doing nothing.
 */
package co.brimevio.plus.hms.advertising

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper

import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.utils.Time
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.PublishRelay

import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult

import io.reactivex.Maybe
import io.reactivex.Single

import javax.inject.Inject

class HmsLocationProvider @Inject constructor(
        val context: Context,
        private val fusedLocationClient: FusedLocationProviderClient
) : LocationCallback() {
    /**
     * Gets each fix from onLocationResult, so nothing arrives here until startLocationUpdates has
     * registered a request.
     */
    val locationRelay = PublishRelay.create<Location>()

    @SuppressLint("MissingPermission")
    fun lastLocation(): Maybe<Location> {
        if (!context.isHmsAvailable()) return Maybe.empty()
        // A null last location completes the Maybe empty, and a task failure errors it.
        return Maybe.create { emitter ->
            fusedLocationClient.lastLocation
                    .addOnSuccessListener(LastLocationSuccessListener(emitter))
                    .addOnFailureListener(LastLocationFailureListener(emitter))
        }
    }

    @SuppressLint("MissingPermission")
    fun checkLocationAvailability(): Single<Boolean> {
        if (!context.isHmsAvailable()) return Single.just(false)
        return Single.create { emitter ->
            fusedLocationClient.locationAvailability
                    .addOnSuccessListener(LocationAvailabilitySuccessListener(emitter))
                    .addOnFailureListener(LocationAvailabilityFailureListener(emitter))
        }
    }

    @SuppressLint("MissingPermission")
    fun startLocationUpdates(timeout: Time) {
        if (!context.isHmsAvailable()) return
        val request = LocationRequest.create().apply {
            interval = 10000
            fastestInterval = 2000
            priority = 102
            // Because numUpdates is one, each request yields at most one fix, and
            // setExpirationDuration ends the request after timeout even if no fix came.
            numUpdates = 1
            setExpirationDuration(timeout.toMillis())
        }

        // Registers this object as the callback, so results come back through onLocationResult on
        // the main looper.
        fusedLocationClient.requestLocationUpdates(request, this, Looper.getMainLooper())
    }

    override fun onLocationResult(locationResult: LocationResult?) {
        cpuThread {
            // A null result, or one without lastLocation, emits nothing to the relay.
            locationResult?.lastLocation?.let { location ->
                Plog.debug("HMS", "New location received ${System.currentTimeMillis()}",
                        "Lat" to location.latitude,
                        "Long" to location.longitude
                )
                locationRelay.accept(location)
            }
        }
    }
}
