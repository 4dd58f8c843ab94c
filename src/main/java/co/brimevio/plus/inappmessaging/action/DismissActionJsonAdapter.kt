/*
 * Maps DismissAction to and from an empty JSON object. Reading skips every key and returns a fresh
 * no-argument instance, while writing emits {} for any non-null value.
 */
package co.brimevio.plus.inappmessaging.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class DismissActionJsonAdapter(moshi: Moshi): JsonAdapter<DismissAction>() {
  /**
   * With an empty options set, selectName yields -1 for every key, so each name and value is
   * skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(DismissAction)"

  override fun fromJson(reader: JsonReader): DismissAction {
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
    return DismissAction()
  }

  override fun toJson(writer: JsonWriter, value: DismissAction?) {
    // Null is rejected rather than written as JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
