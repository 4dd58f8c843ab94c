/*
 * Converts LogError to and from a JSON object. It matches the two keys through a prebuilt options
 * table and hands each value to one shared nullable String adapter. When reading, a missing key
 * leaves its field null.
 */
package co.brimevio.plus.logcollection.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LogErrorJsonAdapter(moshi: Moshi) : JsonAdapter<LogError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message",
      "stacktrace")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  override fun toString(): String = "GeneratedJsonAdapter(LogError)"

  override fun fromJson(reader: JsonReader): LogError {
    var message: String? = null
    var stacktrace: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the index into options (0 for message, 1 for stacktrace) or -1 for any
      // other name. Unknown fields are skipped together with their values, so they never cause a
      // failure.
      when (reader.selectName(options)) {
        0 -> message = nullableStringAdapter.fromJson(reader)
        1 -> stacktrace = nullableStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LogError(message, stacktrace)
  }

  override fun toJson(writer: JsonWriter, value: LogError?) {
    if (value == null) {
      // Only the LogError itself must be non-null. Its fields may be null and go to the string
      // adapter unchanged, after both names are written in fixed order.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("stacktrace")
    nullableStringAdapter.toJson(writer, value.stacktrace)
    writer.endObject()
  }
}
