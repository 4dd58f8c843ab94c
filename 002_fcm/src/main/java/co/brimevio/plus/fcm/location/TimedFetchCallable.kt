package co.brimevio.plus.fcm.location

import android.location.Location
import co.brimevio.plus.utils.Time
import io.reactivex.MaybeSource

import java.util.concurrent.Callable

class TimedFetchCallable(private val source: AdvertisingIdRepository, private val time: Time): Callable<MaybeSource<Location>> {
    override fun call(): MaybeSource<Location> {
        // The refresh starts before the first element of ids is taken.
        source.startRefresh(time)
        return source.ids.firstElement()
    }
}
