/*
 * Packages the received report for one message as a no-argument callback that forwards it to the
 * listener in PiamSettings.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog

class InAppReceivedNotifier(private val dispatcher: InAppMessageDispatcher,
                         private val message: PiamMessage) : () -> Unit {
    override fun invoke() {
        // The listener is read when this runs. A missing listener means no call, and exceptions
        // from the listener are caught and logged.
        try {
            dispatcher.piamSettings.listener?.onInAppMessageReceived(InAppMessage.fromMessage(message))
        } catch (ex: Exception) {
            Plog.warn
                    .message("Unhandled exception occurred in BrimevioInAppMessagingListener")
                    .withTag("InAppMessaging").withError(ex)
                    .useLogCatLevel(LogLevel.ERROR)
                    .log()
        }
    }
}
