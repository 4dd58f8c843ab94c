/*
 * Acts as the click callback for one button of one message. When invoked with no arguments, it
 * converts the message with InAppMessage.fromMessage and reports it, together with the button's
 * index, to the listener in the dispatcher's settings. If no listener is set, it does nothing.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog

class PiamButtonClickNotifier(
    private val interactionManager: InAppMessageDispatcher,
    private val message: PiamMessage,
    private val buttonIndex: Int
) : () -> Unit {
    override fun invoke() {
        // Any Exception thrown by the host's listener is logged as an error and swallowed here, so
        // it does not propagate into the click handling. Throwables that are not Exceptions are
        // not caught.
        try {
            interactionManager.piamSettings.listener?.onInAppMessageButtonClicked(InAppMessage.fromMessage(message), buttonIndex)
        } catch (e: Exception) {
            Plog.error.message("Unhandled exception occurred in BrimevioInAppMessagingListener")
                .withTag("InAppMessaging")
                .withError(e)
                .useLogCatLevel(LogLevel.ERROR)
                .log()
        }
    }
}
