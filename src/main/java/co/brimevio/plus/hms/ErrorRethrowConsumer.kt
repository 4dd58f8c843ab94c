package co.brimevio.plus.hms

import io.reactivex.functions.Consumer

/**
 * This [Consumer] re-throws the encapsulated exception of [MessageSendErrorEvent] objects.
 */
object ErrorRethrowConsumer : Consumer<HmsBaseException> {
    override fun accept(t: HmsBaseException) {
        // Other event types, such as MessageSentEvent, pass without throwing.
        when (t) {
            is MessageSendErrorEvent -> throw t.error
        }
    }
}
