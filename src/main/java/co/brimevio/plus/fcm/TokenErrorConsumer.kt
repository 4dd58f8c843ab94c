package co.brimevio.plus.fcm

import co.brimevio.plus.internal.BrimevioException
import io.reactivex.functions.Consumer

object TokenErrorConsumer : Consumer<Throwable> {
    /**
     * The callback is never told of a failure. The error is rethrown as BrimevioException instead.
     */
    override fun accept(error: Throwable?) {
        throw BrimevioException("Could not obtain token", error)
    }
}
