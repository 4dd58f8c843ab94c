/*
 * Turns a failed token fetch into a BrimevioException that wraps the cause.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.internal.BrimevioException
import io.reactivex.functions.Consumer

object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        throw BrimevioException("Could not obtain token", t)
    }
}
