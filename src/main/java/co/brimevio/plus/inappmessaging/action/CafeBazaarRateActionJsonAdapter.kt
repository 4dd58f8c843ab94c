/*
 * Converts CafeBazaarRateAction to and from JSON as an empty object. Reading consumes and discards
 * every key, then builds a new instance with no arguments. Writing emits {} for any non-null
 * value.
 */
package co.brimevio.plus.inappmessaging.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class CafeBazaarRateActionJsonAdapter(moshi: Moshi): JsonAdapter<CafeBazaarRateAction>() {
  /**
   * No names are registered, so selectName returns -1 for every key and the loop below only ever
   * skips.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(CafeBazaarRateAction)"

  override fun fromJson(reader: JsonReader): CafeBazaarRateAction {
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
    // Input content never affects the result: {} and {"x":1} both give a default instance.
    return CafeBazaarRateAction()
  }

  override fun toJson(writer: JsonWriter, value: CafeBazaarRateAction?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
