/*
 * Reads and writes ImpressionMessage as a JSON object with the fields orig_msg_id,
 * impression_count and time. fromJson collects the three fields in any order and skips unknown
 * names. It then builds the message from the two required fields and sets time afterwards. toJson
 * always writes all three fields.
 */
package co.brimevio.plus.inappmessaging.messages.upstream

import co.brimevio.plus.utils.Time
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ImpressionMessageJsonAdapter(moshi: Moshi) : JsonAdapter<ImpressionMessage>() {
    /**
     * "time" is not a constructor parameter; it is assigned after construction.
     */
    private val options = JsonReader.Options
            .of("orig_msg_id", "impression_count", "time")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "originalMessageId")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "impressionCount")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    override fun toString() = "GeneratedJsonAdapter(ImpressionMessage)"

    override fun fromJson(reader: JsonReader): ImpressionMessage {
        var originalMessageId: String? = null
        var impressionCount: Int? = null
        var time: Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the name in options, or -1 for any other name; a
            // repeated name overwrites the earlier value.
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here, apart from a missing field, which is
                // caught after the loop.
                0 -> originalMessageId = (stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("""Non-null value 'originalMessageId' was null at ${reader.path}"""))
                1 -> impressionCount = (intAdapter.fromJson(reader)
                        ?: throw JsonDataException("""Non-null value 'impressionCount' was null at ${reader.path}"""))
                2 -> time = (timeAdapter.fromJson(reader)
                        ?: throw JsonDataException("""Non-null value 'time' was null at ${reader.path}"""))
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"orig_msg_id":"m1","impression_count":3,"x":true} skips x and yields a message
        // for m1 with count 3 and the time set when it was constructed; leaving out
        // impression_count throws instead.
        val message = ImpressionMessage(
                originalMessageId = originalMessageId
                        ?: throw JsonDataException("Required property 'originalMessageId' missing at ${reader.path}"),
                impressionCount = impressionCount
                        ?: throw JsonDataException("Required property 'impressionCount' missing at ${reader.path}")
        )
        // If "time" was absent, the message keeps the time it was created with.
        message.time = time ?: message.time
        return message
    }

    override fun toJson(writer: JsonWriter, value: ImpressionMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // time is written even when none was read, so writing a message and reading it back keeps
        // the message's time.
        writer.beginObject()
        writer.name("orig_msg_id")
        stringAdapter.toJson(writer, value.originalMessageId)
        writer.name("impression_count")
        intAdapter.toJson(writer, value.impressionCount)
        writer.name("time")
        timeAdapter.toJson(writer, value.time)
        writer.endObject()
    }
}
