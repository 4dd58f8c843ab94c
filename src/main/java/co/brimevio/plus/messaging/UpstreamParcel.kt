package co.brimevio.plus.messaging

/**
 * A parcel to send: its id (the transport message id), the JSON of its messages by type, and the
 * courier's parcel data. JSON: {"message_id": "...", "messages": {"41": [{...}]}, "token": "...",
 * "instance_id": "..."}; couriers send each top-level key as one data entry.
 */
class UpstreamParcel(
        val parcelId: String,
        val messages: Map<Int, List<Any?>>,
        val parcelData: Map<String, Any?> = emptyMap()
)
