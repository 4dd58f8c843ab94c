/*
 * Implements the HmsHandler callbacks by running each HMS push event on cpuThread and passing it
 * to the router's collaborators. Inbound data maps are normalized through ApiPatch, encoded to
 * JSON, then decoded into a DownstreamParcel for the post office. Send outcomes go to the post
 * office and are also published on the router's event relay.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.ApiPatch
import co.brimevio.plus.internal.BrimevioException
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.messaging.ParcelParseException
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.justDo
import com.huawei.hms.push.RemoteMessage
import com.huawei.hms.push.SendException
import java.util.Locale
import javax.inject.Inject

class HmsPushHandler @Inject constructor(
    private val tokenStore: HmsTokenStore,
    private val router: HmsMessageRouter) : HmsHandler {

    override fun onNewToken(token: String?) {
        cpuThread {
            Plog.trace("HMS", "HMS token update event received")
            // A new token only triggers revalidation of the registration state; the token string
            // itself is not passed on.
            tokenStore.revalidateRegistrationState().justDo("HMS")
        }
    }

    /**
     * Returns true only when the data map's "courier" equals "brimevio" in any letter case; other
     * messages are left to other handlers. Parsing runs later on cpuThread, so the result never
     * reflects parse failures.
     */
    override fun onMessageReceived(message: RemoteMessage?): Boolean {
        val courier = message?.dataOfMap?.get("courier")
        if (message != null && courier?.lowercase(Locale.ROOT) == "brimevio") {
            cpuThread {
                val dataOfMap = message.dataOfMap
                val messageId = message.messageId
                val sentTime = message.sentTime
                val originalUrgency = message.originalUrgency

                // The three ApiPatch calls run innermost first, all with anyAdapter. The last call
                // gets the message id with an "HMSID_" prefix, so id "abc" becomes "HMSID_abc".
                val parcel = ApiPatch.injectMessageIdInParcel(
                        ApiPatch.extractLegacyStyleMessageFromRoot(
                                ApiPatch.parseDownstreamParcelObjectStrings(dataOfMap, router.anyAdapter),
                                router.anyAdapter),
                        "HMSID_$messageId")

                // The patched map is turned back into JSON so the typed parcelAdapter can decode
                // it, and so the logs show the exact text that was parsed.
                val parcelJson = router.anyAdapter.toJson(parcel)

                Plog.debug("Messaging", "HMS", "HMS Parcel Received",
                        "Parcel" to parcelJson,
                        "Priority" to originalUrgency,
                        "Sent Time" to sentTime,
                        "HMS Id" to messageId)

                val parsedParcel = try {
                    // A null result is turned into NullPointerException so that both kinds of
                    // failure share one path that logs the parcel and drops it.
                    router.parcelAdapter.fromJson(parcelJson) ?: throw NullPointerException()
                } catch (e: ParcelParseException) {
                    Plog.error("Messaging", "HMS", "Could not parse received downstream parcel", e,
                            "Courier" to "HMS",
                            "Parcel" to parcelJson)
                    null
                } catch (e: NullPointerException) {
                    Plog.error("Messaging", "HMS", "Downstream Parcel parsing returned null", e,
                            "Courier" to "HMS",
                            "Message" to parcelJson)
                    null
                }

                // Only a parcel that parses reaches the post office; parcels that fail are logged
                // and never delivered.
                parsedParcel?.let { router.postOffice.onInboundParcelReceived(it) }
            }
            return true
        }
        return false
    }

    override fun onDeletedMessages() {}

    override fun onSendError(messageId: String, e: Exception?) {
        cpuThread {
            // This HMS error code is reported when the message is too big to be sent
            val exception = if (e is SendException && e.errorCode == 907122041) {
                HmsParcelTooBigException("HMS message is too big, unable to send", e)
            } else e ?: BrimevioException("Failed to send parcel with no error")

            // The post office is told first, then the error event is published; both get the same
            // exception object.
            router.postOffice.onParcelError(messageId, "hms", exception)
            router.eventRelay.accept(MessageSendErrorEvent(messageId, exception))
        }
    }

    override fun onMessageSent(messageId: String) {
        cpuThread {
            // Uses the same "hms" courier label as onSendError, then publishes a MessageSentEvent
            // for anyone waiting on this id.
            router.postOffice.onParcelAck(messageId, "hms")
            router.eventRelay.accept(MessageSentEvent(messageId))
        }
    }
}
