package co.brimevio.plus.fcm.location

import android.location.Location
import co.brimevio.plus.utils.Time
import io.reactivex.MaybeSource

import java.util.concurrent.Callable

class TimedFetchCallable(private val source: LocationRepository, private val time: Time): Callable<MaybeSource<Location>> {
    override fun call(): MaybeSource<Location> {
        // The refresh starts before the first element of locations is taken.
        source.startRefresh(time)
        return source.locations.firstElement()
    }
}
