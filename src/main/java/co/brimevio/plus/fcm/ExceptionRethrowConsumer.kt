/*
 * Turns a MessageSendErrorEvent into a thrown exception; other events pass through untouched.
 */
package co.brimevio.plus.fcm

import io.reactivex.functions.Consumer

object ExceptionRethrowConsumer : Consumer<FcmNamedBase> {
    override fun accept(event: FcmNamedBase) {
        if (event is MessageSendErrorEvent) throw event.cause
    }
}
