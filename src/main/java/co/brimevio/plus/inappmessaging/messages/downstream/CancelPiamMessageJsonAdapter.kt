/*
 * Converts a JSON object to and from CancelPiamMessage through its single "id" key, using Moshi's
 * String adapter for the value. Reading walks the object once and skips each unknown key with its
 * value. It builds the message only after the object closes.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CancelPiamMessageJsonAdapter(moshi: Moshi) : JsonAdapter<CancelPiamMessage>() {
    /**
     * selectName returns 0 for "id" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    override fun fromJson(reader: JsonReader): CancelPiamMessage? {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null, as in {"id":null}, fails at once rather than being treated as
                // missing; a duplicate "id" keeps the last value read.
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // id is still null here only when the key never appeared, e.g. {"other":1}, and the error
        // then reports the reader path.
        return id?.let { CancelPiamMessage(id) } ?:throw JsonDataException("Required property 'id' missing at ${reader.path}")
    }

    override fun toJson(writer: JsonWriter, value: CancelPiamMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CancelPiamMessage)"
    }
}
