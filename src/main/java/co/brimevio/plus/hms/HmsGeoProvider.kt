/*
 * Implements GeoProvider on top of Huawei location and geofencing services, passing last-location
 * and availability queries to HmsLocationProvider and geofence removal and trigger events to
 * GeofenceManager. getLocation first checks that HMS is usable, then tries the availability path
 * and falls back to a fresh request, all bounded by the caller's timeout. registerGeofence checks
 * HMS availability and fine-location permission and drops expired geofences. It then maps the
 * message trigger and dwell time to HMS conversion flags and adds the built request through
 * GeofenceAdder on the cpuThread scheduler.
 */
package co.brimevio.plus.hms

import android.Manifest
import android.location.Location
import co.brimevio.plus.hms.advertising.ErrorLogger
import co.brimevio.plus.hms.advertising.HmsAvailability
import co.brimevio.plus.hms.advertising.HmsLocationProvider
import co.brimevio.plus.hms.advertising.LocationIfAvailable
import co.brimevio.plus.hms.advertising.LocationRequestCallable
import co.brimevio.plus.hms.geofencing.GeofenceAdder
import co.brimevio.plus.hms.geofencing.GeofenceManager
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.messages.downstream.GeofenceMessage
import co.brimevio.plus.messaging.GeoProvider
import co.brimevio.plus.utils.PermissionChecker
import co.brimevio.plus.utils.Time
import co.brimevio.plus.utils.TimeUtils
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import com.huawei.hms.location.Geofence
import com.huawei.hms.location.GeofenceRequest
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class HmsGeoProvider @Inject constructor(
        private val locationProvider: HmsLocationProvider,
        private val hmsGeofenceManager: GeofenceManager): GeoProvider {

    override val providerId: String get() {
        return "hms"
    }

    override fun toString(): String {
        return "Huawei Geo Provider"
    }

    override val lastKnownLocation: Maybe<Location> get() {
        return locationProvider.lastLocation()
    }

    override val isLastLocationAvailable: Single<Boolean> get() {
        return locationProvider.checkLocationAvailability()
    }

    override fun getLocation(timeout: Time): Maybe<Location> {
        if (!HmsAvailability.isHmsAvailable(locationProvider.context)) {
            return Maybe.empty()
        }
        // The availability result goes to LocationIfAvailable. LocationRequestCallable is
        // deferred, so a new request is made only when that yields nothing. The timeout ends the
        // chain empty rather than failing, and errors are logged and then swallowed, so callers
        // see only a location or completion.
        return locationProvider.checkLocationAvailability()
                .subscribeOn(cpuThread())
                .observeOn(cpuThread())
                .flatMapMaybe(LocationIfAvailable(locationProvider))
                .switchIfEmpty(Maybe.defer(LocationRequestCallable(locationProvider, timeout)))
                .timeout(timeout.toMillis(), TimeUnit.MILLISECONDS, cpuThread(), Maybe.empty())
                .doOnError(ErrorLogger.instance)
                .onErrorComplete()
    }

    override fun requestLocation(timeout: Time) {
        locationProvider.startLocationUpdates(timeout)
    }

    override fun onGeofenceTriggered(): Observable<String> {
        return hmsGeofenceManager.removedIds
    }

    override fun registerGeofence(message: GeofenceMessage): Single<Boolean> {
        if (!HmsAvailability.isHmsAvailable(hmsGeofenceManager.context)) {
            Plog.warn.withTag("HMS").useLogCatLevel(LogLevel.DEBUG)
                    .message("Hms APIs are not available. Will not register the geofence").log()
            return Single.just(false)
        }

        if (!PermissionChecker.hasPermission(hmsGeofenceManager.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Plog.warn.withTag("HMS").useLogCatLevel(LogLevel.DEBUG)
                    .message("Unable to add geofence due to missing location permissions").log()
            return Single.just(false)
        }

        return try {
            // Remaining lifetime in millis, or null when there is no expiration date; for example,
            // an expiration time of 1_000_000 with now at 400_000 gives 600_000.
            val timeToExpire = message.expirationDate?.let { it.time - TimeUtils.nowMillis() }

            // A missing expiration counts as 0 here, so only a date already in the past takes the
            // expired branch.
            if ((timeToExpire ?: 0L) < 0L) {
                Plog.warn("HMS", "Attempted to register expired geofence, geofence will be removed")
                // Removal is fire-and-forget: success and error are both ignored, and the caller
                // gets false either way.
                hmsGeofenceManager.removeGeofence(message.id).subscribe({}, {})
                Single.just(false)
            } else {
                // Conversion flags for the HMS geofence: 1 for enter, 4 for enter with a dwell time,
                // 2 for exit
                val conversions = when {
                    // Branch order matters: an enter trigger with a null or non-positive dwell
                    // time stays a plain enter, so the next branch only sees enter triggers with a
                    // positive dwell time.
                    message.trigger == 1 && (message.dwellTime == null || message.dwellTime!!.toMillis() <= 0L) -> 1
                    message.trigger == 1 && message.dwellTime != null -> 4
                    // An exit trigger ignores any dwell time apart from the warning, so it always
                    // maps to 2.
                    message.trigger == 2 -> {
                        if (message.dwellTime != null && message.dwellTime!!.toMillis() > 0L) {
                            Plog.warn("HMS",
                                    "Dwell times are not supported for geofences with `EXIT` triggers",
                                    "Geofence" to message)
                        }
                        2
                    }
                    else -> {
                        // Any other trigger value, for example 3, falls back to 1.
                        Plog.warn("HMS",
                                "Invalid trigger value received for geofence: ${message.trigger}, using 'enter' trigger instead")
                        1
                    }
                }

                val builder = Geofence.Builder()
                builder.setUniqueId(message.id)
                builder.setRoundArea(message.lat, message.long, message.radius)
                // With no expiration date the validity is set to -1; otherwise it is the remaining
                // millis computed above.
                builder.setValidContinueTime(timeToExpire ?: -1L)
                builder.setConversions(conversions)
                // A responsiveness of zero or more is applied as Int millis; a null or negative
                // value leaves the builder's default.
                if (message.responsiveness != null && message.responsiveness!!.toMillis() >= 0L) {
                    builder.setNotificationInterval(message.responsiveness!!.toMillis().toInt())
                }
                if (conversions == 4) {
                    // The dwell delay is set only for dwell geofences (4).
                    builder.setDwellDelayTime(message.dwellTime?.toMillis()?.toInt() ?: 0)
                }
                val geofence = builder.build()

                // An unset triggerOnInit defaults from the raw trigger, so an invalid trigger that
                // was mapped to enter still defaults to false.
                val triggerOnInit = message.triggerOnInit ?: (message.trigger == 1)

                val requestBuilder = GeofenceRequest.Builder()
                if (triggerOnInit) {
                    // Init conversions reuse the geofence's flag, except that exit (2) becomes 0,
                    // so an exit geofence gets no initial conversion.
                    requestBuilder.setInitConversions(if (conversions == 2) 0 else conversions)
                } else {
                    requestBuilder.setInitConversions(0)
                }
                requestBuilder.createGeofence(geofence)
                val request = requestBuilder.build()

                // The HMS add call runs only when the returned Single is subscribed, and it runs
                // on the cpuThread scheduler.
                Single.create<Boolean>(GeofenceAdder(hmsGeofenceManager, request, message))
                        .subscribeOn(cpuThread())
                        .observeOn(cpuThread())
            }
        } catch (e: Exception) {
            // Any exception while building the geofence or request is returned as a failed Single
            // instead of being thrown to the caller.
            Single.error<Boolean>(e)
        }
    }

    override fun removeGeofence(id: String): Single<Boolean> {
        return hmsGeofenceManager.removeGeofence(id)
    }

}
