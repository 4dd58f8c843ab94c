package co.brimevio.plus.fcm.location

import co.brimevio.plus.utils.Time

import java.util.concurrent.Callable

class TimedFetchCallable(private val source: AdvertisingIdRepository, private val time: Time): Callable<Any> {
    override fun call(): Any {
        // The refresh starts before the first element of ids is taken.
        source.startRefresh(time)
        return source.ids.firstElement()
    }
}
