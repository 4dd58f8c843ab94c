/*
 * Converts JSON objects to and from PiamMessage with Moshi; the parser nested in PiamMessage
 * passes a lambda that builds this adapter. The constructor asks the Moshi instance for one
 * delegate adapter per property type, and both directions reuse them. fromJson matches each key by
 * its position in options, tracks which nullable keys were present, and then fills every missing
 * property from a default message built with the parsed type. toJson writes all fourteen keys in a
 * fixed order.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import co.brimevio.plus.utils.Time
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

class PiamMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PiamMessage>() {
    /**
     * selectName returns the index of the matched key in this list, so the order here must match
     * the branches 0 to 13 in fromJson. Any key not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message_id",
            "type",
            "title",
            "content",
            "height",
            "image_url",
            "html",
            "condition",
            "buttons",
            "action",
            "bg",
            "im_count",
            "last_time",
            "time")


    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "messageId")


    private val piamTypeAdapter: JsonAdapter<PiamType> =
            moshi.adapter(PiamType::class.java, emptySet(), "type")


    private val nullableTextAdapter: JsonAdapter<Text?> =
            moshi.adapter(Text::class.java, emptySet(), "title")


    /**
     * The boxed Integer type lets a JSON null for height come back as a Kotlin null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "height")


    /**
     * Shared by image_url, html and bg, which are all optional strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "imageUrl")


    private val displayConditionAdapter: JsonAdapter<DisplayCondition> =
            moshi.adapter(DisplayCondition::class.java, emptySet(), "displayCondition")


    private val listOfPiamButtonAdapter: JsonAdapter<List<PiamButton>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PiamButton::class.java),
            emptySet(), "buttons")


    private val actionAdapter: JsonAdapter<InAppMessageCallback> =
            moshi.adapter(InAppMessageCallback::class.java, emptySet(), "action")


    /**
     * im_count is read with the primitive int type, unlike height.
     */
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "impressionCount")


    private val nullableDateAdapter: JsonAdapter<Date?> =
            moshi.adapter(Date::class.java, emptySet(), "lastDisplayTime")


    private val nullableTimeAdapter: JsonAdapter<Time?> =
            moshi.adapter(Time::class.java, emptySet(), "time")

    override fun fromJson(reader: JsonReader): PiamMessage {
        // For nullable properties, the paired Set flag tells an explicit JSON null apart from a
        // key that was never sent. Only the second case takes the default. For non-null
        // properties, null alone means absent, because an explicit null throws.
        var messageId: String? = null
        var type: PiamType? = null
        var title: Text? = null
        var titleSet = false
        var content: Text? = null
        var contentSet = false
        var height: Int? = null
        var heightSet = false
        var imageUrl: String? = null
        var imageUrlSet = false
        var html: String? = null
        var htmlSet = false
        var displayCondition: DisplayCondition? = null
        var buttons: List<PiamButton>? = null
        var action: InAppMessageCallback? = null
        var background: String? = null
        var backgroundSet = false
        var impressionCount: Int? = null
        var lastDisplayTime: Date? = null
        var lastDisplayTimeSet = false
        var time: Time? = null
        var timeSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one, since each
            // branch just assigns.
            when (reader.selectName(options)) {
                // An explicit null for a property that cannot be null fails at once, and
                // reader.path names where it happened.
                0 -> messageId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'messageId' was null at ${reader.path}")
                1 -> type = piamTypeAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'type' was null at ${reader.path}")
                2 -> {
                    title = nullableTextAdapter.fromJson(reader)
                    titleSet = true
                }
                3 -> {
                    content = nullableTextAdapter.fromJson(reader)
                    contentSet = true
                }
                4 -> {
                    height = nullableIntAdapter.fromJson(reader)
                    heightSet = true
                }
                5 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    imageUrlSet = true
                }
                6 -> {
                    html = nullableStringAdapter.fromJson(reader)
                    htmlSet = true
                }
                7 -> displayCondition = displayConditionAdapter.fromJson(reader) ?:
                        throw JsonDataException(
                            "Non-null value 'displayCondition' was null at ${reader.path}")
                8 -> buttons = listOfPiamButtonAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'buttons' was null at ${reader.path}")
                9 -> action = actionAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'action' was null at ${reader.path}")
                10 -> {
                    background = nullableStringAdapter.fromJson(reader)
                    backgroundSet = true
                }
                11 -> impressionCount = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'impressionCount' was null at ${reader.path}")
                12 -> {
                    lastDisplayTime = nullableDateAdapter.fromJson(reader)
                    lastDisplayTimeSet = true
                }
                13 -> {
                    time = nullableTimeAdapter.fromJson(reader)
                    timeSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // type is the only key that must be present, because the default message cannot be built
        // without it.
        return if (type != null) {
            // This instance is built only to supply the constructor defaults for absent keys. For
            // example, the input {"type": …, "im_count": 3} gives messageId "testMessage", an
            // empty button list, DisplayCondition(), the shared dismissAction from PiamMessage's
            // companion, impressionCount 3, and null for every optional field.
            val defaultObject = PiamMessage(type = type)
            PiamMessage(
                    messageId = messageId ?: defaultObject.messageId,
                    type = type,
                    title = if (titleSet) title else defaultObject.title,
                    content = if (contentSet) content else defaultObject.content,
                    height = if (heightSet) height else defaultObject.height,
                    imageUrl = if (imageUrlSet) imageUrl else defaultObject.imageUrl,
                    html = if (htmlSet) html else defaultObject.html,
                    displayCondition = displayCondition ?: defaultObject.displayCondition,
                    buttons = buttons ?: defaultObject.buttons,
                    action = action ?: defaultObject.action,
                    background = if (backgroundSet) background else defaultObject.background,
                    impressionCount = impressionCount
                            ?: defaultObject.impressionCount,
                    lastDisplayTime = if (lastDisplayTimeSet) lastDisplayTime else defaultObject.lastDisplayTime,
                    time = if (timeSet) time else defaultObject.time
            )
        } else {
            // This is reached only when no type key was read; an explicit null type already threw
            // inside the loop.
            throw JsonDataException("Required property 'type' missing at ${reader.path}")
        }
    }

    /**
     * A null message is rejected here, so callers that must write null need the nullSafe wrapper
     * instead.
     */
    override fun toJson(writer: JsonWriter, value: PiamMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including the mutable impressionCount, lastDisplayTime and
        // time, so a written message can be read back with its display history. Whether null
        // entries appear depends on the writer's serializeNulls setting. Reading such output back
        // still gives null, because every nullable property defaults to null.
        writer.beginObject()
        writer.name("message_id")
        stringAdapter.toJson(writer, value.messageId)
        writer.name("type")
        piamTypeAdapter.toJson(writer, value.type)
        writer.name("title")
        nullableTextAdapter.toJson(writer, value.title)
        writer.name("content")
        nullableTextAdapter.toJson(writer, value.content)
        writer.name("height")
        nullableIntAdapter.toJson(writer, value.height)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("html")
        nullableStringAdapter.toJson(writer, value.html)
        writer.name("condition")
        displayConditionAdapter.toJson(writer, value.displayCondition)
        writer.name("buttons")
        listOfPiamButtonAdapter.toJson(writer, value.buttons)
        writer.name("action")
        actionAdapter.toJson(writer, value.action)
        writer.name("bg")
        nullableStringAdapter.toJson(writer, value.background)
        writer.name("im_count")
        intAdapter.toJson(writer, value.impressionCount)
        writer.name("last_time")
        nullableDateAdapter.toJson(writer, value.lastDisplayTime)
        writer.name("time")
        nullableTimeAdapter.toJson(writer, value.time)
        writer.endObject()
    }

    /**
     * This label only identifies the adapter in logs and error messages; it has no effect on
     * parsing.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(PiamMessage)"
    }
}
