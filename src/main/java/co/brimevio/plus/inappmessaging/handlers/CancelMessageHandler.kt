/*
 * Handles a cancel message by removing the stored in-app message with the same id from the
 * controller's message store.
 */
package co.brimevio.plus.inappmessaging.handlers

import co.brimevio.plus.inappmessaging.messages.downstream.CancelPiamMessage
import co.brimevio.plus.utils.log.Plog

class CancelMessageHandler(private val dispatcher: PiamDispatcher) : (CancelPiamMessage) -> Unit {
    override fun invoke(cancelPiamMessage: CancelPiamMessage) {
        Plog.trace("InAppMessaging", "Cancel message received")
        dispatcher.piamController.piamMessageStore.removeMessage(cancelPiamMessage.id)
    }
}
