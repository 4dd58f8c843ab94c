/*
 * Reads and writes UrlAction using only the "url" key. Every other key, including the IntentAction
 * ones such as uri or action, is skipped on read and never written. Those inherited properties
 * therefore keep whatever UrlAction's own construction gives them.
 */
package co.brimevio.plus.inappmessaging.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class UrlActionJsonAdapter(moshi: Moshi): JsonAdapter<UrlAction>() {
  /**
   * Only index 0, "url", is recognised.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "url")

  override fun toString(): String = "GeneratedJsonAdapter(UrlAction)"

  override fun fromJson(reader: JsonReader): UrlAction {
    // With no presence flag, an absent "url" and an explicit null both give url = null.
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "url" key overwrites the earlier value.
        0 -> url = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UrlAction(
        url = url
    )
  }

  override fun toJson(writer: JsonWriter, value: UrlAction?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    // The url property is written even when null, subject to the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.url)
    writer.endObject()
  }
}
