/*
 * Inbound, each raw message of a DownstreamParcel is parsed by every MailBox registered for its
 * type and handed to that box's handler, with failures handled per message. Outbound, sendMessage
 * stores the message with its JSON byte size. flush then packs unsent stored messages into
 * parcels, records them in parcelsInFlight and sends them on cpuThread. onParcelAck deletes the
 * carried messages from the store, while onParcelError only forgets the parcel, so a later flush
 * sends those messages again. The instance lock guards mailBoxes and parcelsInFlight.
 */
package co.brimevio.plus.messaging

import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.utils.log.Plog
import java.util.UUID

/**
 * Routes received messages to the mailboxes of their type, and sends upstream messages through
 * the outbound couriers, keeping each in the MessageStore until its parcel is acknowledged.
 */
class PostOffice(
        private val moshi: BrimevioMoshi,
        private val courierLounge: CourierLounge,
        private val messageStore: MessageStore
) {
    private class MailBox<T>(
            val parser: DownstreamMessageParser<T>,
            val handler: (T) -> Unit,
            val onError: ((Map<*, *>) -> Unit)?
    )

    private val mailBoxes = mutableListOf<MailBox<*>>()

    /** Parcel id to the ids of the stored messages it carries, for parcels sent and not yet answered. */
    private val parcelsInFlight = mutableMapOf<String, List<String>>()

    @Synchronized
    fun <T> mailBox(parser: DownstreamMessageParser<T>, handler: (T) -> Unit, onError: ((Map<*, *>) -> Unit)? = null) {
        mailBoxes.add(MailBox(parser, handler, onError))
    }

    fun onInboundParcelReceived(parcel: DownstreamParcel) {
        // Delivering from a copy taken under the lock lets a handler register another mailbox
        // meanwhile; a type with no box is logged and its messages are dropped.
        val boxes = synchronized(this) { mailBoxes.toList() }
        parcel.messages.forEach { (type, messages) ->
            val typeBoxes = boxes.filter { it.parser.messageType == type }
            if (typeBoxes.isEmpty()) {
                Plog.warn("Messaging", "No mailbox for received message type", "Type" to type, "Parcel Id" to parcel.parcelId)
            }
            messages.forEach { raw -> typeBoxes.forEach { deliver(it, raw) } }
        }
    }

    private fun <T> deliver(box: MailBox<T>, raw: Map<*, *>) {
        val message = try {
            // The adapter is built from the current Moshi for each message, and a null result
            // counts as a failure; onError, when set, takes the place of the error log. A throwing
            // handler is only logged, so other boxes and messages are still served.
            box.parser.adapterFactory(moshi.moshi).fromJsonValue(raw)
                    ?: throw ParcelParseException("Message parsed to null")
        } catch (e: Exception) {
            box.onError?.invoke(raw)
                    ?: Plog.error("Messaging", "Could not parse downstream message", e,
                            "Type" to box.parser.messageType, "Message" to raw)
            return
        }
        try {
            box.handler(message)
        } catch (e: Exception) {
            Plog.error("Messaging", "Handling downstream message failed", e, "Type" to box.parser.messageType)
        }
    }

    /**
     * Queues the message and sends every queued message not already on its way.
     */
    fun sendMessage(message: TypedUpstreamMessage<*>) {
        // The size is the UTF-8 byte count of the JSON text, e.g. {"a":"é"} is 10 bytes for 9
        // characters.
        val json = message.toJsonValue(moshi.moshi)
        val size = moshi.adapter(Any::class.java).toJson(json).toByteArray().size
        messageStore.add(MessageStore.StoredMessage(UUID.randomUUID().toString(), message, json, size))
        flush()
    }

    /**
     * Sends the queued messages that no parcel carries yet through the first outbound courier that
     * is not UNAVAILABLE, packed into parcels of at most its maxParcelSize bytes of message JSON.
     */
    fun flush() {
        // Couriers are tried in registration order; when none is usable, every message stays
        // stored for a later flush.
        val courier = courierLounge.outboundCouriers.firstOrNull { it.registrationState != RegistrationState.UNAVAILABLE }
        if (courier == null) {
            Plog.debug("Messaging", "No outbound courier available, messages stay queued")
            return
        }
        val parcels = mutableListOf<Pair<String, List<MessageStore.StoredMessage>>>()
        synchronized(this) {
            // Messages in an unanswered parcel are skipped, so a second flush before the ack does
            // not send them again.
            val carried = parcelsInFlight.values.flatten().toSet()
            var current = mutableListOf<MessageStore.StoredMessage>()
            var currentSize = 0
            for (stored in messageStore.getAllMessages().filter { it.id !in carried }) {
                if (stored.messageSize > courier.maxParcelSize) {
                    Plog.error("Messaging", "Upstream message is bigger than a parcel may be, dropping it",
                            "Type" to stored.message.messageType, "Size" to stored.messageSize, "Courier" to courier.courierId)
                    messageStore.remove(listOf(stored.id))
                    continue
                }
                // Greedy packing in store order: with maxParcelSize 100 and sizes 60, 30 and 50,
                // the first parcel takes 60 and 30 (90 bytes) and the second takes 50, since 140
                // exceeds 100.
                if (currentSize + stored.messageSize > courier.maxParcelSize) {
                    parcels.add(UUID.randomUUID().toString() to current)
                    current = mutableListOf()
                    currentSize = 0
                }
                current.add(stored)
                currentSize += stored.messageSize
            }
            if (current.isNotEmpty()) parcels.add(UUID.randomUUID().toString() to current)
            // Parcels are recorded before any send starts, so a quick ack or error finds its
            // entry.
            parcels.forEach { (parcelId, messages) -> parcelsInFlight[parcelId] = messages.map { it.id } }
        }
        parcels.forEach { (parcelId, messages) ->
            val byType = messages.groupBy({ it.message.messageType }, { it.json })
            courier.getParcelData()
                    .onErrorReturn { emptyMap() }
                    .flatMapCompletable { courier.sendParcel(UpstreamParcel(parcelId, byType, it)) }
                    .subscribeOn(cpuThread())
                    .subscribe({}, { onParcelError(parcelId, courier.courierId, it as? Exception ?: Exception(it)) })
        }
    }

    fun onParcelAck(parcelId: String, courierId: String) {
        // An unknown or already answered parcel id is ignored.
        val ids = synchronized(this) { parcelsInFlight.remove(parcelId) } ?: return
        messageStore.remove(ids)
        Plog.trace("Messaging", "Parcel acknowledged", "Parcel Id" to parcelId, "Courier" to courierId)
    }

    /**
     * The parcel's messages stay queued and go out again with the next send.
     */
    fun onParcelError(parcelId: String, courierId: String, error: Exception) {
        synchronized(this) { parcelsInFlight.remove(parcelId) } ?: return
        Plog.error("Messaging", "Sending parcel failed", error, "Parcel Id" to parcelId, "Courier" to courierId,
                "Too Big" to (error is ParcelTooBigException))
    }
}
