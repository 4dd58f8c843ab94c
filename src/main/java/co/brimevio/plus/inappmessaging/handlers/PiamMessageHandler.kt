/*
 * Passes each received in-app message to the controller to be stored.
 */
package co.brimevio.plus.inappmessaging.handlers

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage

class PiamMessageHandler(private val dispatcher: PiamDispatcher) : (PiamMessage) -> Unit {
    override fun invoke(message: PiamMessage) {
        dispatcher.piamController.storeMessage(message)
    }
}
