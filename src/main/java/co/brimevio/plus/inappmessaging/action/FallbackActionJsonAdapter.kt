/*
 * Serializes FallbackAction as an empty JSON object. Reading walks the object skipping every key
 * and returns a new no-argument instance, and writing emits {} for any non-null value.
 */
package co.brimevio.plus.inappmessaging.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class FallbackActionJsonAdapter(moshi: Moshi): JsonAdapter<FallbackAction>() {
  /**
   * Empty options make selectName return -1 for every key, so the -1 branch handles all input.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(FallbackAction)"

  override fun fromJson(reader: JsonReader): FallbackAction {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FallbackAction()
  }

  override fun toJson(writer: JsonWriter, value: FallbackAction?) {
    // A null value throws here rather than being written as JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
