package co.brimevio.plus.fcm.location

import android.location.Location
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

class GatedMaybeFunction(private val source: AdvertisingIdRepository): Function<Boolean, MaybeSource<Location>> {
    /**
     * False completes empty without fetching; true defers to the repository's fetch.
     */
    override fun apply(it: Boolean): MaybeSource<Location> =
        if(it) source.fetchId()
        else Maybe.empty<Location>()

}
