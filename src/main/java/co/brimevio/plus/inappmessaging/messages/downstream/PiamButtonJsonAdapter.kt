/*
 * Converts PiamButton to and from a JSON object keyed action, text, color, bg, dir and size.
 * fromJson reads each key into a local and builds a PiamButton from the three values that lack
 * constructor defaults. Action, direction and size are then taken from that instance's defaults
 * when absent, and a copy is returned. toJson writes all six keys in order.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PiamButtonJsonAdapter(moshi: Moshi) : JsonAdapter<PiamButton>() {
    private val options: JsonReader.Options = JsonReader.Options.of("action", "text", "color",
            "bg", "dir", "size")

    /**
     * Declared non-null, so an explicit null action is rejected below rather than defaulted.
     */
    private val actionAdapter: JsonAdapter<InAppMessageCallback> = moshi.adapter(InAppMessageCallback::class.java,
            emptySet(), "action")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "text")

    private val nullableViewDirectionAdapter: JsonAdapter<ViewDirection?> = moshi.adapter(ViewDirection::class.java,
            emptySet(), "textDirection")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "textSize")

    override fun fromJson(reader: JsonReader): PiamButton? {
        var action: InAppMessageCallback? = null
        var text: String? = null
        var textColor: String? = null
        var backgroundColor: String? = null
        var textDirection: ViewDirection? = null
        // Flags tell a key given as null from a missing one; this matters for dir, where
        // {"dir":null} yields null but {} yields CENTER.
        var textDirectionSet = false
        var textSize: Int? = null
        var textSizeSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A missing action stays null here and later becomes the default dismiss action;
                // only an explicit null throws.
                0 -> action = actionAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'action' was null at " +
                                reader.path)
                // No flags for text and colors: absent or null both leave null, which is then
                // passed straight to the constructor.
                1 -> text = nullableStringAdapter.fromJson(reader)
                2 -> textColor = nullableStringAdapter.fromJson(reader)
                3 -> backgroundColor = nullableStringAdapter.fromJson(reader)
                4 -> {
                    textDirection = nullableViewDirectionAdapter.fromJson(reader)
                    textDirectionSet = true
                }
                5 -> {
                    textSize = nullableIntAdapter.fromJson(reader)
                    textSizeSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // text, textColor and backgroundColor are passed because the constructor has no defaults
        // for them; the other three parameters take their defaults here.
        val defaultInstance = PiamButton(
                text = text,
                textColor = textColor,
                backgroundColor = backgroundColor)
        if (!textDirectionSet) {
            textDirection = defaultInstance.textDirection
        }
        if (!textSizeSet) {
            textSize = defaultInstance.textSize
        }

        // Example: {"text":"OK"} returns action dismissAction, text "OK", null colors, direction
        // CENTER and size null.
        return defaultInstance.copy(
                action = action ?: defaultInstance.action,
                text = defaultInstance.text,
                textColor = defaultInstance.textColor,
                backgroundColor = defaultInstance.backgroundColor,
                textDirection = textDirection,
                textSize = textSize)
    }

    /**
     * Calls name for every key, in the same order as options, handing null values to the nullable
     * adapters.
     */
    override fun toJson(writer: JsonWriter, value: PiamButton?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("action")
        actionAdapter.toJson(writer, value.action)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value.textColor)
        writer.name("bg")
        nullableStringAdapter.toJson(writer, value.backgroundColor)
        writer.name("dir")
        nullableViewDirectionAdapter.toJson(writer, value.textDirection)
        writer.name("size")
        nullableIntAdapter.toJson(writer, value.textSize)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PiamButton)"
    }
}
