/*
 * Converts DownstreamParcel by reading the whole parcel into a generic JSON tree and picking
 * message_id and messages out of it. The companion helpers are also used by
 * UpstreamParcelJsonAdapter, so changing what they accept changes both directions. Message bodies
 * stay raw maps, which PostOffice later parses with the adapter of their type.
 */
package co.brimevio.plus.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Reads and writes DownstreamParcel; anything that is not a parcel becomes ParcelParseException.
 */
class DownstreamParcelJsonAdapter : JsonAdapter<DownstreamParcel>() {
    override fun toString() = "GeneratedJsonAdapter(DownstreamParcel)"

    override fun fromJson(reader: JsonReader): DownstreamParcel {
        val root = readParcelRoot(reader)
        // A numeric message_id keeps the text of its Double form, e.g. 12 becomes "12.0"; a
        // missing or null id gives a null parcelId.
        val parcelId = root["message_id"]?.toString()
        return DownstreamParcel(parcelId, readMessages(root["messages"]))
    }

    override fun toJson(writer: JsonWriter, value: DownstreamParcel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.jsonValue(mapOf(
                "message_id" to value.parcelId,
                "messages" to value.messages.mapKeys { it.key.toString() }))
    }

    companion object {
        internal fun readParcelRoot(reader: JsonReader): Map<*, *> {
            val root = try {
                reader.readJsonValue()
            } catch (e: Exception) {
                throw ParcelParseException("Parcel is not valid JSON", e)
            }
            return root as? Map<*, *> ?: throw ParcelParseException("Parcel is not a JSON object: $root")
        }

        /**
         * Turns {"<type>": [objects] or object} into a map by type; null or absent gives no
         * messages.
         */
        internal fun readMessages(raw: Any?): Map<Int, List<Map<*, *>>> {
            if (raw == null) return emptyMap()
            val section = raw as? Map<*, *> ?: throw ParcelParseException("Parcel messages are not a JSON object: $raw")
            return section.entries.associate { (key, value) ->
                val type = key.toString().toIntOrNull()
                        ?: throw ParcelParseException("Parcel message type is not a number: $key")
                // A single object becomes a list of one, so {"34": {...}} and {"34": [{...}]} read
                // alike; a null value becomes a list holding null, which the check below rejects.
                val list = (value as? List<*>) ?: listOf(value)
                type to list.map {
                    it as? Map<*, *> ?: throw ParcelParseException("Parcel message of type $type is not a JSON object: $it")
                }
            }
        }
    }
}
