/*
 * Logs a failed in-app message map as an error under the in-app messaging tag.
 */
package co.brimevio.plus.inappmessaging.handlers

import co.brimevio.plus.utils.log.Plog

class ErrorLogHandler(private val dispatcher: PiamDispatcher) : (Map<*, *>) -> Unit {
    override fun invoke(failedMessage: Map<*, *>) {
        Plog.error("InAppMessaging", "Failed to handle in app message", "error" to failedMessage)
    }
}
