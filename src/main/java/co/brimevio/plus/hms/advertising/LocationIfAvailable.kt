/*
 * Turns an availability flag into a location source: true reads the last known location, and false
 * gives an empty Maybe, so it fits a flatMapMaybe step.
 */
package co.brimevio.plus.hms.advertising

import android.location.Location

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

class LocationIfAvailable(private val locationProvider: HmsLocationProvider) : Function<Boolean, MaybeSource<Location>> {
    override fun apply(available: Boolean): MaybeSource<Location> {
        return if (available) {
            locationProvider.lastLocation()
        } else {
            Maybe.empty()
        }
    }
}
