/*
 * Turns FCM callbacks into SDK actions. Received pushes become downstream parcels for the
 * PostOffice. Send results become acks or errors for both the PostOffice and FcmSender's
 * eventRelay, where FcmCourier waits for them. The nested task classes wrap each callback so it
 * can be queued and run later.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.ApiPatch
import co.brimevio.plus.internal.BrimevioException
import co.brimevio.plus.messaging.ParcelParseException
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.justDo
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.SendException
import java.util.Locale
import javax.inject.Inject

/**
 * Handles FCM events on the caller's thread: FcmService runs them as cpu thread tasks, and an app
 * with its own FirebaseMessagingService may forward its callbacks here.
 */
class FcmHandlerImpl @Inject constructor(
    private val tokenStore: FcmTokenStore,
    private val sender: FcmSender
) : FcmHandler {

    /**
     * The token itself is not used; any token event revalidates the registration state.
     */
    override fun onNewToken(token: String?) {
        Plog.trace("FCM", "FCM token update event received")
        // A null token, such as the one TokenRefreshTask passes, takes the same path.
        tokenStore.revalidateRegistrationState().justDo("FCM")
    }

    /**
     * True for messages whose "courier" is "brimevio" (any case); their data goes to the
     * PostOffice as a parcel.
     */
    override fun onMessageReceived(message: RemoteMessage): Boolean {
        // A missing courier entry or any other value returns false without touching the message;
        // "Brimevio" and "BRIMEVIO" both match.
        if (message.data["courier"]?.lowercase(Locale.ROOT) != "brimevio") return false

        // Strings holding JSON are parsed first, so a legacy "40" entry whose text is an object
        // moves into messages as a map, not as text.
        val data = ApiPatch.extractLegacyStyleMessageFromRoot(
            ApiPatch.parseDownstreamParcelObjectStrings(message.data, sender.anyAdapter), sender.anyAdapter)
        // A message without an id is passed on without a message_id.
        val parcel = message.messageId?.let { ApiPatch.injectMessageIdInParcel(data, it) } ?: data
        // The map is written back to JSON so that parcelAdapter can read it as a typed parcel.
        val json = sender.anyAdapter.toJson(parcel)
        Plog.debug("Messaging", "FCM", "FCM Parcel Received", "Parcel" to json, "FCM Id" to message.messageId)

        // A parse failure is only logged, and the message still counts as handled: true is
        // returned even when no parcel reaches the PostOffice.
        val parsed = try {
            sender.parcelAdapter.fromJson(json)
        } catch (e: ParcelParseException) {
            Plog.error("Messaging", "FCM", "Could not parse received downstream parcel", e,
                "Courier" to "FCM", "Parcel" to json)
            null
        }
        parsed?.let { sender.postOffice.onInboundParcelReceived(it) }
        return true
    }

    override fun onMessageSent(messageId: String) {
        // The PostOffice is told first, then the relay, where FcmCourier.sendParcel watches for
        // events about its message.
        sender.postOffice.onParcelAck(messageId, "fcm")
        sender.eventRelay.accept(IdOnlyMessage(messageId))
    }

    override fun onSendError(messageId: String, e: Exception?) {
        // An FCM size error becomes FcmParcelTooBigException, other errors pass through unchanged,
        // and a missing error becomes a BrimevioException, so both receivers always get a non-null
        // exception.
        val exception = if (e is SendException && e.errorCode == SendException.ERROR_SIZE) {
            FcmParcelTooBigException("FCM message is too big, unable to send", e)
        } else e ?: BrimevioException("Failed to send parcel with no error")
        sender.postOffice.onParcelError(messageId, "fcm", exception)
        sender.eventRelay.accept(MessageSendErrorEvent(messageId, exception))
    }

    override fun onDeletedMessages() {
        // Only logged; nothing is fetched or resent here.
        Plog.warn("FCM", "The FCM server deleted pending messages for this device")
    }

    /**
     * Wraps a token refresh as a task; it passes null because onNewToken ignores the token value.
     */
    class TokenRefreshTask(private val handler: FcmHandlerImpl) : () -> Unit {
        override fun invoke() = handler.onNewToken(null)
    }

    /**
     * The Boolean from onMessageReceived is dropped, so messages from other couriers are silently
     * ignored when run this way.
     */
    class MessageReceivedTask(private val handler: FcmHandlerImpl, private val message: RemoteMessage) : () -> Unit {
        override fun invoke() {
            handler.onMessageReceived(message)
        }
    }

    class SendErrorTask(private val handler: FcmHandlerImpl, private val messageId: String,
                        private val e: Exception) : () -> Unit {
        override fun invoke() = handler.onSendError(messageId, e)
    }

    class MessageSentTask(private val handler: FcmHandlerImpl, private val messageId: String) : () -> Unit {
        override fun invoke() = handler.onMessageSent(messageId)
    }
}
