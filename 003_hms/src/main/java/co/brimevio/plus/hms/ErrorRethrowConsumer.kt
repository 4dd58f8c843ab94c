package co.brimevio.plus.hms

import io.reactivex.functions.Consumer

/**
 * This [Consumer] re-throws the encapsulated exception of [HmsTokenException2] objects.
 */
object ErrorRethrowConsumer : Consumer<HmsBaseException> {
    override fun accept(t: HmsBaseException) {
        // Other event types, such as MessageSentEvent, pass without throwing.
        when (t) {
            is HmsTokenException2 -> throw t.error
        }
    }
}
