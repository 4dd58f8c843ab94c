/*
 * Reads and writes UpstreamParcel with the same parcel helpers as the downstream adapter, so
 * message sections follow the same rules. Reading requires message_id and keeps every other
 * top-level key as parcel data. Writing puts the parcel data first, so a parcel data entry named
 * message_id or messages is overwritten by the parcel's own value.
 */
package co.brimevio.plus.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class UpstreamParcelJsonAdapter : JsonAdapter<UpstreamParcel>() {
    override fun toString() = "GeneratedJsonAdapter(UpstreamParcel)"

    override fun fromJson(reader: JsonReader): UpstreamParcel {
        val root = DownstreamParcelJsonAdapter.readParcelRoot(reader)
        val parcelId = root["message_id"]?.toString() ?: throw ParcelParseException("Parcel has no message_id")
        return UpstreamParcel(
                parcelId,
                DownstreamParcelJsonAdapter.readMessages(root["messages"]),
                root.filterKeys { it != "message_id" && it != "messages" }.mapKeys { it.key.toString() })
    }

    override fun toJson(writer: JsonWriter, value: UpstreamParcel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.jsonValue(value.parcelData + mapOf(
                "message_id" to value.parcelId,
                "messages" to value.messages.mapKeys { it.key.toString() }))
    }
}
