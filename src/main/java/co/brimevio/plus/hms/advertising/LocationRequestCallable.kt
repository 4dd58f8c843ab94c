/*
 * Starts a single location request and returns the next fix pushed to the provider's relay, so it
 * fits Maybe.defer for starting the request on each subscription.
 */
package co.brimevio.plus.hms.advertising

import android.location.Location

import co.brimevio.plus.utils.Time

import io.reactivex.Maybe

import java.util.concurrent.Callable

class LocationRequestCallable(private val locationProvider: HmsLocationProvider, private val timeout: Time) : Callable<Maybe<Location>> {
    override fun call(): Maybe<Location> {
        locationProvider.startLocationUpdates(timeout)
        return locationProvider.locationRelay.firstElement()
    }
}
