/*
 * Maps a location-availability flag to a Maybe: true defers to the repository's last location,
 * false completes empty without calling the repository.
 */
package co.brimevio.plus.fcm.location

import android.location.Location
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

class GatedMaybeFunction(private val source: LocationRepository): Function<Boolean, MaybeSource<Location>> {
    override fun apply(locationAvailable: Boolean): MaybeSource<Location> =
        if(locationAvailable) source.fetchLastLocation()
        else Maybe.empty<Location>()

}
