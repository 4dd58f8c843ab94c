package co.brimevio.plus.hms

/**
 * An event on HmsMessageRouter.eventRelay, tagged with the id of the message it concerns.
 */
abstract class HmsBaseException(val messageId: String, cause: Throwable? = null) : Exception(messageId, cause)
