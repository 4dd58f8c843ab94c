/*
 * Turns an advertising ID lookup error into a debug-level warning log and an empty string, so an
 * Rx chain continues instead of failing.
 */
package co.brimevio.plus.fcm.location

import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog

import io.reactivex.functions.Function

class AdvertisingIdErrorFallback: Function<Throwable, String> {

    override fun apply(error: Throwable): String {
        Plog.warn.withTag("FCM").useLogCatLevel(LogLevel.DEBUG).message("Failed to fetch Google AdvertisingID")
            .withData("Cause", error.message).log()
        return ""
    }

    companion object {
        val instance = AdvertisingIdErrorFallback()
    }
}
