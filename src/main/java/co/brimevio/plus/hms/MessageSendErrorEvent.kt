/*
 * Event for a message id whose upstream send failed; the failure is read from error.
 */
package co.brimevio.plus.hms

/**
 * The base class gets a null cause; the cause is kept only in `error`.
 */
class MessageSendErrorEvent(messageId: String, cause: Exception):
        HmsBaseException(messageId, null) {
    val error: Exception = cause
}
