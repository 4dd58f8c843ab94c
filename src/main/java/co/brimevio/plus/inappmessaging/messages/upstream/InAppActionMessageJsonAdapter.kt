/*
 * Converts InAppActionMessage to and from JSON objects with the keys orig_msg_id, action, btn_id
 * and time, using Moshi adapters fetched once when the adapter is built. fromJson accepts keys in
 * any order, stores them in locals and skips unknown keys, then builds the message. time is not a
 * constructor parameter, so it is assigned after construction. toJson writes all four keys in a
 * fixed order.
 */
package co.brimevio.plus.inappmessaging.messages.upstream

import co.brimevio.plus.utils.Time
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InAppActionMessageJsonAdapter(moshi: Moshi) : JsonAdapter<InAppActionMessage>() {
    /**
     * The index of each name must match its branch in fromJson: orig_msg_id is 0, action is 1,
     * btn_id is 2 and time is 3.
     */
    private val options = JsonReader.Options
            .of("orig_msg_id", "action", "btn_id", "time")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "originalMessageId")

    private val inAppResponseActionAdapter: JsonAdapter<InAppActionMessage.InAppResponseAction> =
            moshi.adapter(InAppActionMessage.InAppResponseAction::class.java, emptySet(), "action")

    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null for btn_id decodes to null
     * instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "responseButtonId")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    override fun toString() = "GeneratedJsonAdapter(InAppActionMessage)"

    override fun fromJson(reader: JsonReader): InAppActionMessage {
        var originalMessageId: String? = null
        var action: InAppActionMessage.InAppResponseAction? = null
        var responseButtonId: Int? = null
        // Separates btn_id present with a null value from btn_id missing; both leave
        // responseButtonId null, but only the first sets this flag.
        var responseButtonIdSet = false
        var time: Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null for a required key fails at once, and the message includes the reader
                // path.
                0 -> originalMessageId = (stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("""Non-null value 'originalMessageId' was null at ${reader.path}"""))
                1 -> action = (inAppResponseActionAdapter.fromJson(reader)
                        ?: throw JsonDataException("""Non-null value 'action' was null at ${reader.path}"""))
                2 -> {
                    responseButtonId = nullableIntAdapter.fromJson(reader)
                    responseButtonIdSet = true
                }
                3 -> time = (timeAdapter.fromJson(reader)
                        ?: throw JsonDataException("""Non-null value 'time' was null at ${reader.path}"""))
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value after the name moves the reader to the next key, so the
                    // loop stays aligned.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // This first instance is built with responseButtonId set to null, and its value becomes
        // the default when btn_id was missing.
        val result = InAppActionMessage(
                originalMessageId = originalMessageId
                        ?: throw JsonDataException("Required property 'originalMessageId' missing at ${reader.path}"),
                action = action ?: throw JsonDataException("Required property 'action' missing at ${reader.path}"),
                responseButtonId = null
        )
        if (!responseButtonIdSet) {
            responseButtonId = result.responseButtonId
        }

        val message = InAppActionMessage(
                originalMessageId = originalMessageId,
                action = action,
                responseButtonId = responseButtonId
        )
        // If time was missing from the JSON, the message keeps the time it already holds.
        message.time = time ?: message.time
        return message
    }

    override fun toJson(writer: JsonWriter, value: InAppActionMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("orig_msg_id")
        stringAdapter.toJson(writer, value.originalMessageId)
        writer.name("action")
        inAppResponseActionAdapter.toJson(writer, value.action)
        writer.name("btn_id")
        // btn_id is passed to the writer even when it is null, through the boxed Int adapter.
        nullableIntAdapter.toJson(writer, value.responseButtonId)
        writer.name("time")
        // time is always written, taken from the message's own property.
        timeAdapter.toJson(writer, value.time)
        writer.endObject()
    }
}
