/*
 * Keeps the queue in a LinkedHashMap keyed by id, so getAllMessages returns a copy in insertion
 * order, and PostOffice.flush packs parcels in that order. Adding an existing id replaces the
 * message in place; removing an unknown id does nothing.
 */
package co.brimevio.plus.messaging

/**
 * The upstream messages queued and not yet acknowledged, in the order they were sent.
 */
class MessageStore {
    /**
     * A queued message with its JSON value and the byte size of that JSON.
     */
    class StoredMessage(
            val id: String,
            val message: TypedUpstreamMessage<*>,
            val json: Any?,
            val messageSize: Int
    )

    private val messages = LinkedHashMap<String, StoredMessage>()

    @Synchronized
    fun add(message: StoredMessage) {
        messages[message.id] = message
    }

    @Synchronized
    fun remove(ids: Collection<String>) {
        ids.forEach { messages.remove(it) }
    }

    @Synchronized
    fun getAllMessages(): List<StoredMessage> = messages.values.toList()
}
