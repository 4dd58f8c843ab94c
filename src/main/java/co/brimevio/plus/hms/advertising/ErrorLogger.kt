/*
 * Logs every Throwable it receives under the "HMS" tag; one shared instance serves all callers.
 */
package co.brimevio.plus.hms.advertising

import co.brimevio.plus.utils.log.Plog

import io.reactivex.functions.Consumer

class ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Plog.error("HMS", t)
    }

    companion object {
        val instance = ErrorLogger()
    }
}
