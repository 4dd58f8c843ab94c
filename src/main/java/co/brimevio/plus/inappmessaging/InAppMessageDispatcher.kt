/*
 * Handles the trigger and the dismissal of an in-app message. It updates the stored copy, reports
 * upstream through PostOffice, and calls the app's listener through uiThread. A message with id
 * "testMessage" skips both the upstream report and the listener, though a trigger still changes
 * its storage.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.inappmessaging.messages.upstream.ImpressionMessage
import co.brimevio.plus.inappmessaging.messages.upstream.InAppActionMessage
import co.brimevio.plus.internal.uiThread
import co.brimevio.plus.messaging.PostOffice
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import java.util.Date
import javax.inject.Inject

class InAppMessageDispatcher @Inject constructor(
        val postOffice: PostOffice,
        val piamSettings: PiamSettings,
        private val messageStore: InAppMessageStore) {

    fun onMessageTriggered(message: PiamMessage) {
        message.impressionCount += 1
        val count = message.impressionCount

        // A display count caps impressions. With count 3, the first and second triggers save the
        // message with a fresh lastDisplayTime, and the third matches and removes it. With no
        // count the message is saved on every trigger.
        if (message.displayCondition.count == null || message.displayCondition.count != count) {
            message.lastDisplayTime = Date()
            messageStore.saveMessage(message)
        } else {
            Plog.trace("InAppMessaging","Count number satisfied. Removing message from storage")
            messageStore.removeMessage(message.messageId)
        }

        // Do not send information in test mode
        if(message.messageId == "testMessage") {
            Plog.trace("InAppMessaging", "Test message triggered. Ignoring data logging.")
            return
        }

        // The report carries the count already raised above, for example 3 on the third trigger.
        val postMsg = ImpressionMessage(
                originalMessageId = message.messageId,
                impressionCount = message.impressionCount
        )
        postOffice.sendMessage(postMsg)
        // The listener is scheduled after the impression is handed to PostOffice, and its
        // exceptions are caught and logged inside the block.
        uiThread {
            try {
                piamSettings.listener?.onInAppMessageTriggered(InAppMessage.fromMessage(message))
            } catch (ex: Exception) {
                Plog.error
                        .message("Unhandled exception occurred in BrimevioInAppMessagingListener")
                        .withTag("InAppMessaging").withError(ex)
                        .useLogCatLevel(LogLevel.ERROR)
                        .log()
            }
        }
    }

    fun onMessageDismissed(message: PiamMessage) {
        if(message.messageId == "testMessage") {
            Plog.trace("InAppMessaging", "Test message Dismissed. Ignoring data logging.")
            return
        }
        // A dismissal leaves storage untouched. Here the listener is scheduled before the
        // DISMISSED action is sent, which is the reverse of the trigger order.
        uiThread {
            try {
                piamSettings.listener?.onInAppMessageDismissed(InAppMessage.fromMessage(message))
            } catch (ex: Exception) {
                Plog.error
                        .message("Unhandled exception occurred in BrimevioInAppMessagingListener")
                        .withTag("InAppMessaging").withError(ex)
                        .useLogCatLevel(LogLevel.ERROR)
                        .log()
            }
        }
        val postMsg = InAppActionMessage(
                originalMessageId = message.messageId,
                action = InAppActionMessage.InAppResponseAction.DISMISSED)
        postOffice.sendMessage(postMsg)
    }
}
