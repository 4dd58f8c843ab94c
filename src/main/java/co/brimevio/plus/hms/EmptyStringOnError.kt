/*
 * Error-handler function for Rx that turns any Throwable into an empty string, shared through one
 * instance.
 */
package co.brimevio.plus.hms

import io.reactivex.functions.Function

class EmptyStringOnError : Function<Throwable, String> {
    override fun apply(t: Throwable): String {
        return ""
    }

    companion object {
        val instance = EmptyStringOnError()
    }
}
