/*
 * Packages a click report for one message as a no-argument function that can be handed over as a
 * callback and run later.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog

class InAppClickNotifier(private val dispatcher: InAppMessageDispatcher,
                         private val message: PiamMessage) : () -> Unit {
    override fun invoke() {
        try {
            // The listener is read when this runs, not when the object is built. With no listener
            // nothing happens, and exceptions from the listener are logged, not thrown.
            dispatcher.piamSettings.listener?.onInAppMessageClicked(InAppMessage.fromMessage(message))
        } catch (ex: Exception) {
            Plog.error
                    .message("Unhandled exception occurred in BrimevioInAppMessagingListener")
                    .withTag("InAppMessaging").withError(ex)
                    .useLogCatLevel(LogLevel.ERROR)
                    .log()
        }
    }
}
