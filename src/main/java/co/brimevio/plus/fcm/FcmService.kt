package co.brimevio.plus.fcm

import co.brimevio.plus.fcm.component.BrimevioFcmComponent
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.cpuThread
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Locale

/**
 * FcmService is in charge of receiving FCM messages and forwarding them to their
 * proper handlers
 */
class FcmService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Returns null until the fcm component is registered, and the event is then dropped
        // without being queued.
        val fcmComponent = getFcmComponent()
        val fcmHandler = fcmComponent?.getFcmHandler()
        if (fcmComponent != null && fcmHandler != null) {
            // Handle the new token on a cpu thread
            val task = FcmHandlerImpl.TokenRefreshTask(fcmHandler)
            // Token handling is moved off the service callback thread.
            cpuThread(task)
        }
    }

    override fun onMessageReceived(fcmMessage: RemoteMessage) {
        val fcmComponent = getFcmComponent()
        val fcmHandler = fcmComponent?.getFcmHandler()
        // Locale.ROOT keeps "BRIMEVIO" matching "brimevio" under any device locale. Messages without a
        // "courier" key are ignored.
        if (fcmComponent != null && fcmHandler != null &&
            // Ignore messages sent without brimevio courier tag
            fcmMessage.data["courier"]?.lowercase(Locale.ROOT) == "brimevio") {
            // Process the message on a cpu thread
            val task = FcmHandlerImpl.MessageReceivedTask(fcmHandler, fcmMessage)
            cpuThread(task)
        }
    }

    override fun onSendError(messageId: String, cause: Exception) {
        val fcmComponent = getFcmComponent()
        val fcmHandler = fcmComponent?.getFcmHandler()
        if (fcmComponent != null  && fcmHandler != null) {
            // Handle the send error on a cpu thread
            val task = FcmHandlerImpl.SendErrorTask(fcmHandler, messageId, cause)
            cpuThread(task)
        }
    }

    override fun onMessageSent(messageId: String) {
        val fcmComponent = getFcmComponent()
        val fcmHandler = fcmComponent?.getFcmHandler()
        if (fcmComponent != null && fcmHandler != null) {
            // Handle the sent message on a cpu thread
            val task = FcmHandlerImpl.MessageSentTask(fcmHandler, messageId)
            cpuThread(task)
        }
    }

    override fun onDeletedMessages() {
        val fcmComponent = getFcmComponent()
        fcmComponent?.getFcmHandler()?.onDeletedMessages()
    }

    /**
     * Every callback null-checks this result.
     */
    fun getFcmComponent(): BrimevioFcmComponent? {
        return BrimevioInternals.getComponent(BrimevioFcmComponent::class.java)
    }
}
