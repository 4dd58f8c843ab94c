/*
 * Converts Text values to and from JSON objects with Moshi, mapping the keys text, size, color,
 * dir and bg_color onto its five properties. fromJson reads each known key through a delegate
 * adapter built once from the Moshi instance at construction, records which keys appeared, and
 * then overlays them on a default Text. toJson writes all five keys back in a fixed order, and one
 * String delegate serves three of the fields.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import com.squareup.moshi.Moshi

class TextJsonAdapter(moshi: Moshi) : com.squareup.moshi.JsonAdapter<Text>() {
    /**
     * The order of these names fixes the indices matched in fromJson: 0 text, 1 size, 2 color, 3
     * dir, 4 bg_color.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options
            .of("text", "size", "color", "dir", "bg_color")

    /**
     * Shared by text, color and bg_color; it accepts a JSON null and returns null for it.
     */
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> = moshi
            .adapter(String::class.java, kotlin.collections.emptySet(), "text")

    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null size decodes to null
     * instead of failing as a primitive int would.
     */
    private val nullableIntAdapter: com.squareup.moshi.JsonAdapter<Int?> = moshi
            .adapter(Int::class.javaObjectType, kotlin.collections.emptySet(), "size")

    /**
     * The third argument labels the field in Moshi's error messages, which is why it reads
     * "direction" although the JSON key is "dir".
     */
    private val nullableViewDirectionAdapter: com.squareup.moshi.JsonAdapter<ViewDirection?> = moshi
            .adapter(ViewDirection::class.java, kotlin.collections.emptySet(), "direction")

    override fun fromJson(reader: com.squareup.moshi.JsonReader): Text {
        var text: String? = null
        var textSet = false
        var size: Int? = null
        var sizeSet = false
        var color: String? = null
        var colorSet = false
        // The Set flags tell an absent key from an explicit JSON null. An explicit null overrides
        // the default, while an absent key keeps it.
        var direction: ViewDirection? = null
        var directionSet = false
        var backgroundColor: String? = null
        var backgroundColorSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a matched key or -1 for any other key; if a key
            // appears twice, the later value overwrites the earlier one.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Both the name and its value must be consumed so the next hasNext and
                    // selectName calls start at the following key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    text = this.nullableStringAdapter.fromJson(reader)
                    textSet = true
                }
                1 -> {
                    size = this.nullableIntAdapter.fromJson(reader)
                    sizeSet = true
                }
                2 -> {
                    color = this.nullableStringAdapter.fromJson(reader)
                    colorSet = true
                }
                3 -> {
                    direction = this.nullableViewDirectionAdapter.fromJson(reader)
                    directionSet = true
                }
                4 -> {
                    backgroundColor = this.nullableStringAdapter.fromJson(reader)
                    backgroundColorSet = true
                }
            }
        }
        // endObject needs every member to have been consumed, which the loop ensures by reading or
        // skipping each value.
        reader.endObject()
        // A default Text supplies values for absent keys. A missing "dir" yields LEFT, but "dir":
        // null yields null.
        val result = Text()
        // The copy arguments are positional, so their order must match the constructor's parameter
        // order.
        return result.copy(
                if (textSet) text else result.text,
                if (sizeSet) size else result.size,
                if (colorSet) color else result.color,
                if (directionSet) direction else result.direction,
                if (backgroundColorSet) backgroundColor else result.backgroundColor
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: Text?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written with the same spelling as options, so output from toJson parses back
        // through fromJson.
        writer.beginObject()
        writer.name("text")
        this.nullableStringAdapter.toJson(writer, value.text)
        writer.name("size")
        this.nullableIntAdapter.toJson(writer, value.size)
        writer.name("color")
        this.nullableStringAdapter.toJson(writer, value.color)
        writer.name("dir")
        this.nullableViewDirectionAdapter.toJson(writer, value.direction)
        writer.name("bg_color")
        this.nullableStringAdapter.toJson(writer, value.backgroundColor)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Text)"
    }
}
