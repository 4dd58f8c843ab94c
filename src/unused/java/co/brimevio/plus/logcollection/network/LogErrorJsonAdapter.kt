/*
 * Reads and writes LogError as a JSON object with message and stacktrace keys, both going through
 * one nullable String adapter. fromJson and toJson share the options table and that adapter, and
 * toJson only delegates to writeLogError.
 */
package co.brimevio.plus.logcollection.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LogErrorJsonAdapter(moshi: Moshi) : JsonAdapter<LogError>() {
    /**
     * Name table for selectName, where index 0 is message and index 1 is stacktrace, matching the
     * when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "stacktrace")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    override fun toString(): String = "GeneratedJsonAdapter(LogError)"

    override fun fromJson(reader: JsonReader): co.brimevio.plus.logcollection.network.LogError {
        var message: String? = null
        var stacktrace: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> message = this.nullableStringAdapter.fromJson(reader)
                1 -> stacktrace = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LogError(message = message, stacktrace = stacktrace)
    }

    fun writeLogError(writer: JsonWriter, value_: LogError?) {
        // A null LogError is rejected here, while null fields inside a LogError still go through
        // the nullable String adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("message")
            this.nullableStringAdapter.toJson(writer, value_.message)
            writer.name("stacktrace")
            this.nullableStringAdapter.toJson(writer, value_.stacktrace)
            writer.endObject()
        }
    }

    override fun toJson(writer: JsonWriter, value: co.brimevio.plus.logcollection.network.LogError?) {
        this.writeLogError(writer, value)
    }
}
