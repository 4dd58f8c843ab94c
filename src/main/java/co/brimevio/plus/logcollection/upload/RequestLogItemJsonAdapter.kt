/*
 * Converts RequestLogItem to and from a JSON object with the keys id, message, level, tags, data,
 * time and error, passing each value to a Moshi adapter looked up once in the constructor.
 * fromJson gathers the fields in any order into nullable locals and builds the item only after
 * endObject, so required fields are checked once the whole object is read. toJson writes all seven
 * keys in a fixed order.
 */
package co.brimevio.plus.logcollection.upload

import co.brimevio.plus.logcollection.network.LogError
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestLogItemJsonAdapter(moshi: Moshi) : JsonAdapter<RequestLogItem>() {
  /**
   * selectName returns the index of the matched name, so this order must match the branches 0 to 6
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "message", "level", "tags",
      "data", "time", "error")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "level")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "tags")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "data")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "time")

  private val nullableLogErrorAdapter: JsonAdapter<LogError?> = moshi.adapter(LogError::class.java,
      emptySet(), "error")

  override fun toString(): String = "GeneratedJsonAdapter(RequestLogItem)"

  /**
   * A JSON null for id, level or time throws at once through unexpectedNull, while one that never
   * appears throws after the object ends through missingProperty; message, tags, data and error
   * may be null or absent. A repeated key keeps its last value, and an unknown key has its name
   * and value skipped.
   */
  override fun fromJson(reader: JsonReader): RequestLogItem {
    var id: Int? = null
    var message: String? = null
    var level: String? = null
    var tags: List<String>? = null
    var data: Map<String, String>? = null
    var time: Long? = null
    var error: LogError? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> message = nullableStringAdapter.fromJson(reader)
        2 -> level = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level",
            reader)
        3 -> tags = nullableListOfStringAdapter.fromJson(reader)
        4 -> data = nullableMapOfStringStringAdapter.fromJson(reader)
        5 -> time = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
        6 -> error = nullableLogErrorAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RequestLogItem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        message = message,
        level = level ?: throw Util.missingProperty("level", "level", reader),
        tags = tags,
        data = data,
        time = time ?: throw Util.missingProperty("time", "time", reader),
        error = error)
  }

  /**
   * Null is rejected here; wrapping the adapter with nullSafe handles a null item before this
   * method runs. Null optional fields are still passed to their adapters, and whether they appear
   * in the output follows the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: RequestLogItem?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("level")
    stringAdapter.toJson(writer, value.level)
    writer.name("tags")
    nullableListOfStringAdapter.toJson(writer, value.tags)
    writer.name("data")
    nullableMapOfStringStringAdapter.toJson(writer, value.data)
    writer.name("time")
    longAdapter.toJson(writer, value.time)
    writer.name("error")
    nullableLogErrorAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
