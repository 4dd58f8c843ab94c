/*
 * Converts LogRequestData to and from the upload JSON. Reading walks the object once and matches
 * each name against a fixed option list by index. It keeps required values in nullable locals and
 * the seven optional strings in an array, then builds the object and fails on any required value
 * still missing. Writing emits every key in the same order under its JSON name, which differs from
 * the property name for gaid, log_count and info.
 */
package co.brimevio.plus.logcollection.upload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LogRequestDataJsonAdapter(moshi: Moshi) : JsonAdapter<LogRequestData>() {
  /**
   * Positions matter: fromJson switches on these indexes, so reordering the list changes which
   * field a key fills.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("logs", "time", "log_count",
      "instance_id", "gaid", "android_id", "app_id", "package_name", "token", "token_status", "info",
      "stats")

  /**
   * The third argument only names the field in Moshi's error messages; it does not change the JSON
   * key.
   */
  private val listOfRequestLogItemAdapter: JsonAdapter<List<RequestLogItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RequestLogItem::class.java),
      emptySet(), "logs")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "time")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "remainingLogCount")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "instanceId")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "extraInfo")

  override fun toString(): String = "GeneratedJsonAdapter(LogRequestData)"

  override fun fromJson(reader: JsonReader): LogRequestData {
    var logs: List<RequestLogItem>? = null
    var time: Long? = null
    var remainingLogCount: Int? = null
    // Index order follows options: instance_id, gaid, android_id, app_id, package_name, token,
    // token_status.
    val strings = arrayOfNulls<String>(7)
    var extraInfo: Map<String, Any?>? = null
    var stats: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // An unknown name gives -1 and its value is skipped. A repeated name is read again and the
      // later value wins; for example, two time keys of 5 and 7 leave 7.
      when (val index = reader.selectName(options)) {
        // A JSON null for logs, time or log_count ends the read with JsonDataException instead of
        // producing a null.
        0 -> logs = listOfRequestLogItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("logs",
            "logs", reader)
        1 -> time = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
        2 -> remainingLogCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "remainingLogCount", "log_count", reader)
        in 3..9 -> strings[index - 3] = nullableStringAdapter.fromJson(reader)
        10 -> extraInfo = nullableMapOfStringAnyAdapter.fromJson(reader)
        11 -> stats = nullableMapOfStringAnyAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key missing from the object fails here with Util.missingProperty, which names
    // both the property and its JSON key.
    return LogRequestData(
        logs = logs ?: throw Util.missingProperty("logs", "logs", reader),
        time = time ?: throw Util.missingProperty("time", "time", reader),
        remainingLogCount = remainingLogCount ?: throw Util.missingProperty("remainingLogCount",
            "log_count", reader),
        instanceId = strings[0],
        adId = strings[1],
        androidId = strings[2],
        appId = strings[3],
        packageName = strings[4],
        token = strings[5],
        tokenStatus = strings[6],
        extraInfo = extraInfo,
        stats = stats)
  }

  override fun toJson(writer: JsonWriter, value: LogRequestData?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("logs")
    listOfRequestLogItemAdapter.toJson(writer, value.logs)
    writer.name("time")
    longAdapter.toJson(writer, value.time)
    writer.name("log_count")
    intAdapter.toJson(writer, value.remainingLogCount)
    writer.name("instance_id")
    // Null strings and maps go through the nullable adapters as JSON null; unless the writer
    // serializes nulls, Moshi drops the key along with the value.
    nullableStringAdapter.toJson(writer, value.instanceId)
    writer.name("gaid")
    nullableStringAdapter.toJson(writer, value.adId)
    writer.name("android_id")
    nullableStringAdapter.toJson(writer, value.androidId)
    writer.name("app_id")
    nullableStringAdapter.toJson(writer, value.appId)
    writer.name("package_name")
    nullableStringAdapter.toJson(writer, value.packageName)
    writer.name("token")
    nullableStringAdapter.toJson(writer, value.token)
    writer.name("token_status")
    nullableStringAdapter.toJson(writer, value.tokenStatus)
    writer.name("info")
    nullableMapOfStringAnyAdapter.toJson(writer, value.extraInfo)
    writer.name("stats")
    nullableMapOfStringAnyAdapter.toJson(writer, value.stats)
    writer.endObject()
  }
}
