package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.internal.uiThread
import co.brimevio.plus.utils.TimeUtils
import co.brimevio.plus.utils.log.Plog

import javax.inject.Inject

/**
 * Brimevio In-App messaging controller, saving new messages
 *
 * @param piamBuilder Builder for displaying in-app messages
 * @param piamMessageStore The in-app message store that saves data to the local storage
 * @param piamInteractionManager Dispatcher for in-app received
 */
class PiamController @Inject constructor(
    val piamBuilder: PiamBuilder,
    val piamMessageStore: InAppMessageStore,
    val piamInteractionManager: InAppMessageDispatcher) {

    /**
     * Save new in-app message and notify that it was received
     */
    fun storeMessage(piamMessage: PiamMessage) {
        // The debug test message skips the received notification but is still stored below.
        if (piamMessage.messageId == "testMessage") {
            Plog.trace("InAppMessaging", "Test message received. Ignoring data logging.")
        } else {
            uiThread(InAppReceivedNotifier(piamInteractionManager, piamMessage))
        }
        // The store time is set before serializing, so the JSON carries it. PiamTimeComparator
        // orders by this time.
        piamMessage.time = TimeUtils.now()
        piamMessageStore.saveMessage(piamMessage)
    }
}
