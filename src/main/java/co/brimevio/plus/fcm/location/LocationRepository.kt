/*
 * Reads the device location through the fused location client and publishes requested fixes.
 * One-off queries (availability, last location) are wrapped as Rx sources that query when
 * subscribed. startRefresh registers this object as the update callback, so each fix goes through
 * onLocationResult into the relay that locations exposes. Every entry point first checks Play
 * services and gives an empty, false or no-op result without it.
 */
package co.brimevio.plus.fcm.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import co.brimevio.plus.fcm.GmsAvailabilityChecker
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.utils.Time
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.PublishRelay
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The device location through the fused location client. Also the update callback, so fixes
 * asked for by startRefresh reach [locations].
 */
class LocationRepository(
    val context: Context,
    private val fusedLocationClient: FusedLocationProviderClient
) : LocationCallback() {
    private val locationRelay = PublishRelay.create<Location>()

    /**
     * Exposed as a plain Observable, so callers can listen but not push locations.
     */
    val locations: Observable<Location> = locationRelay

    /**
     * Builds a new Maybe on each read: the Play services check runs at read time, the query at
     * subscribe time.
     */
    val lastKnownLocation: Maybe<Location>
        get() = fetchLastLocation()

    /**
     * False without Play services.
     */
    val isLastLocationAvailable: Single<Boolean>
        @SuppressLint("MissingPermission")
        get() {
            if (!GmsAvailabilityChecker.isGmsAvailable(context)) return Single.just(false)
            return Single.create { emitter ->
                fusedLocationClient.locationAvailability
                    .addOnSuccessListener { emitter.onSuccess(it.isLocationAvailable) }
                    .addOnFailureListener { emitter.tryOnError(it) }
            }
        }

    /**
     * The last known location; empty when none is known or without Play services.
     */
    @SuppressLint("MissingPermission")
    fun fetchLastLocation(): Maybe<Location> {
        if (!GmsAvailabilityChecker.isGmsAvailable(context)) return Maybe.empty()
        // A null last location means none is known, so the Maybe completes empty instead of
        // failing.
        return Maybe.create { emitter ->
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location ->
                    if (location == null) emitter.onComplete() else emitter.onSuccess(location)
                }
                .addOnFailureListener { emitter.tryOnError(it) }
        }
    }

    fun requestLocation(time: Time) = startRefresh(time)

    /**
     * Asks for one fix, for at most [time].
     */
    @SuppressLint("MissingPermission")
    fun startRefresh(time: Time) {
        if (!GmsAvailabilityChecker.isGmsAvailable(context)) return
        // The interval is 10 seconds, but setMaxUpdates(1) ends the request after the first fix,
        // and the duration ends it after time even when no fix came.
        val request = LocationRequest.Builder(10_000L)
            .setMaxUpdates(1)
            .setDurationMillis(time.toMillis())
            .build()
        // Results arrive on the main looper.
        fusedLocationClient.requestLocationUpdates(request, this, Looper.getMainLooper())
    }

    override fun onLocationResult(result: LocationResult) {
        cpuThread {
            // A result without a last location emits nothing.
            result.lastLocation?.let { location ->
                Plog.debug("FCM", "New location received", "Lat" to location.latitude, "Long" to location.longitude)
                locationRelay.accept(location)
            }
        }
    }
}
