/*
 * Logs why the Huawei OAID lookup failed and returns an empty string in place of an id, which
 * suits onErrorReturn. A shared instance is provided.
 */
package co.brimevio.plus.hms.advertising

import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog

import io.reactivex.functions.Function

class OaidErrorHandler : Function<Throwable, String> {
    override fun apply(t: Throwable): String {
        Plog.warn.withTag("HMS")
                .useLogCatLevel(LogLevel.DEBUG)
                .message("Failed to fetch Huawei OAID")
                .withData("Cause", t.message)
                .log()
        return ""
    }

    companion object {
        val instance = OaidErrorHandler()
    }
}
