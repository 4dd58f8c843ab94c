package co.brimevio.plus.fcm

import android.Manifest
import android.location.Location
import co.brimevio.plus.fcm.geofencing.AddGeofenceSingle
import co.brimevio.plus.fcm.geofencing.GeofenceManager
import co.brimevio.plus.fcm.geofencing.ThrowingCallable
import co.brimevio.plus.fcm.location.LocationRepository
import co.brimevio.plus.fcm.location.ErrorLogConsumer
import co.brimevio.plus.fcm.location.GatedMaybeFunction
import co.brimevio.plus.fcm.location.TimedFetchCallable
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.messages.downstream.GeofenceMessage
import co.brimevio.plus.messaging.GeoProvider
import co.brimevio.plus.utils.PermissionChecker
import co.brimevio.plus.utils.Time
import co.brimevio.plus.utils.TimeUtils
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class GoogleGeoProvider @Inject constructor(
        private val locationRepository: LocationRepository,
        private val fcmGeofenceManager: GeofenceManager
) : GeoProvider {
    /**
     * Unique identifier for this geo provider.
     */
    override val providerId: String = "fcm"

    override fun toString(): String = "Google Geo Provider"

    /**
     * Gets the last known location from the location utils.
     */
    override val lastKnownLocation: Maybe<Location>
        get() = locationRepository.lastKnownLocation

    /**
     * Emits whether a last known location is available, as reported by the location utils.
     */
    override val isLastLocationAvailable: Single<Boolean>
        get() = locationRepository.isLastLocationAvailable

    /**
     * Emits a location if one can be obtained before the timeout passes.
     *
     * Completes empty if the GMS APIs are not available, if the timeout passes, or if an
     * error occurs (errors are logged).
     *
     * @param timeout Timeout to wait for location fetch.
     */
    override fun getLocation(timeout: Time): Maybe<Location> {
        // Checked before any location call, so devices without GMS complete empty at once.
        return if (!GmsAvailabilityChecker.isGmsAvailable(locationRepository.context)) Maybe.empty()
        else locationRepository.isLastLocationAvailable
                .subscribeOn(cpuThread())
                .observeOn(cpuThread())
                .flatMapMaybe(GatedMaybeFunction(locationRepository))
                .switchIfEmpty(Maybe.defer(TimedFetchCallable(locationRepository, timeout)))
                .timeout(timeout.toMillis(), TimeUnit.MILLISECONDS, cpuThread(), Maybe.empty())
                .doOnError(ErrorLogConsumer.instance)
                .onErrorComplete()
    }

    /**
     * Requests a location update.
     */
    override fun requestLocation(timeout: Time) {
        locationRepository.requestLocation(timeout)
    }

    /**
     * Stream of geofence trigger events from the geofence manager.
     */
    override fun onGeofenceTriggered(): Observable<String> = fcmGeofenceManager.geofenceEventStream

    /**
     * Registers a geofence through the geofence manager.
     *
     * Emits false if the GMS APIs are not available, the location permission is missing
     * or the geofence has already expired.
     */
    override fun registerGeofence(message: GeofenceMessage): Single<Boolean> {
        return when {
            !GmsAvailabilityChecker.isGmsAvailable(fcmGeofenceManager.context) -> {
                Plog.warn.withTag("FCM").useLogCatLevel(LogLevel.DEBUG)
                        .message("Gms APIs are not available. Will not register the geofence")
                        .log()
                Single.just(false)
            }
            !PermissionChecker.hasPermission(fcmGeofenceManager.context, Manifest.permission.ACCESS_FINE_LOCATION) -> {
                Plog.warn.withTag("FCM").useLogCatLevel(LogLevel.DEBUG)
                        .message("Unable to add geofence due to missing location permissions")
                        .log()
                Single.just(false)
            }
            else -> try {
                // Null when there is no expiration date; a date 5000 ms ahead gives 5000.
                val expirationMillis = message.expirationDate?.time?.minus(TimeUtils.nowMillis())
                // A missing expiry counts as zero and passes; only a date already past is
                // rejected.
                if ((expirationMillis ?: 0L) < 0) {
                    Plog.warn("FCM", "Attempted to register expired geofence, geofence will be removed")
                    fcmGeofenceManager.removeGeofence(message.id).subscribe({}, ErrorLogConsumer.instance)
                    Single.just(false)
                } else {
                    // Enter triggers are registered as ENTER, or as DWELL when a dwell time is given
                    val trigger = when {
                        message.trigger == Geofence.GEOFENCE_TRANSITION_ENTER && (message.dwellTime?.toMillis() ?: 0L) <= 0 ->
                            Geofence.GEOFENCE_TRANSITION_ENTER
                        message.trigger == Geofence.GEOFENCE_TRANSITION_ENTER && message.dwellTime != null ->
                            Geofence.GEOFENCE_TRANSITION_DWELL
                        message.trigger == Geofence.GEOFENCE_TRANSITION_EXIT -> {
                            // The dwell time is ignored for EXIT; only a warning is logged.
                            if (message.dwellTime != null && message.dwellTime!!.toMillis() > 0) {
                                Plog.warn("FCM",
                                        "Dwell times are not supported for geofences with `EXIT` triggers", "Geofence" to message)
                            }
                            Geofence.GEOFENCE_TRANSITION_EXIT
                        }
                        else -> {
                            Plog.warn("FCM", "Invalid trigger value received for geofence: ${message.trigger}, using 'enter' trigger instead")
                            Geofence.GEOFENCE_TRANSITION_ENTER
                        }
                    }

                    val geofence = with(Geofence.Builder()) {
                        setRequestId(message.id)
                        setCircularRegion(message.lat, message.long, message.radius)
                        // -1 matches Geofence.NEVER_EXPIRE, used when no expiry date is given.
                        setExpirationDuration(expirationMillis ?: -1L)
                        setTransitionTypes(trigger)
                        // Negative responsiveness leaves the platform default in place.
                        if (message.responsiveness != null && message.responsiveness?.toMillis() != null && message.responsiveness!!.toMillis() >= 0)
                            setNotificationResponsiveness(message.responsiveness!!.toMillis().toInt())
                        if (trigger == Geofence.GEOFENCE_TRANSITION_DWELL)
                            // A 30 s dwell time gives a 30000 ms loitering delay.
                            setLoiteringDelay(message.dwellTime?.toMillis()?.toInt() ?: 0)
                        build()
                    }

                    // Defaults to true only for ENTER; an EXIT geofence never fires on
                    // registration because its initial trigger is 0.
                    val triggerOnInit = message.triggerOnInit ?: (message.trigger == Geofence.GEOFENCE_TRANSITION_ENTER)
                    val request = with(GeofencingRequest.Builder()) {
                        if (triggerOnInit)
                            setInitialTrigger(if (trigger != Geofence.GEOFENCE_TRANSITION_EXIT) trigger else 0)
                        else setInitialTrigger(0)
                        addGeofence(geofence)
                        build()
                    }

                    // Single.create is lazy, so nothing is registered until the result is
                    // subscribed.
                    Single.create(AddGeofenceSingle(fcmGeofenceManager, request, message))
                            .subscribeOn(cpuThread())
                            .observeOn(cpuThread())
                }
            } catch (e: Exception) {
                // Exceptions from building the request are handed to ThrowingCallable instead of
                // escaping this method.
                Single.fromCallable(ThrowingCallable(e))
            }
        }
    }

    /**
     * Removes a geofence using the geofence manager.
     */
    override fun removeGeofence(id: String): Single<Boolean> {
        return fcmGeofenceManager.removeGeofence(id)
    }
}
