package co.brimevio.plus.messaging

/**
 * A received parcel: its id and, per message type, the raw JSON objects of its messages.
 * JSON: {"message_id": "...", "messages": {"40": [{...}, ...], "34": {...}}}; a single object
 * stands for a list of one.
 */
class DownstreamParcel(
        val parcelId: String?,
        val messages: Map<Int, List<Map<*, *>>>
)
