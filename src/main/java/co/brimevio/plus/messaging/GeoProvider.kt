/*
 * Declares a source of locations and geofences that CourierLounge keeps under providerId,
 * replacing any provider registered with the same id. Geofences are added from a GeofenceMessage
 * and removed by id, and each of these calls answers with a Boolean.
 */
package co.brimevio.plus.messaging

import android.location.Location
import co.brimevio.plus.messages.downstream.GeofenceMessage
import co.brimevio.plus.utils.Time
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

interface GeoProvider {
    val providerId: String
    val lastKnownLocation: Maybe<Location>
    val isLastLocationAvailable: Single<Boolean>

    fun getLocation(timeout: Time): Maybe<Location>
    fun requestLocation(timeout: Time)

    /** Emits the request id of each triggered geofence. */
    fun onGeofenceTriggered(): Observable<String>
    fun registerGeofence(message: GeofenceMessage): Single<Boolean>
    fun removeGeofence(id: String): Single<Boolean>
}
