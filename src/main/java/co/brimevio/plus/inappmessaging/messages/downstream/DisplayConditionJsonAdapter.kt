/*
 * Converts DisplayCondition to and from a JSON object with keys event, start_time, end_time, count
 * and time_gap, using one Moshi adapter per value type. fromJson collects each key into a local,
 * plus a flag recording whether it was seen. It then fills unseen fields from a default
 * DisplayCondition and returns a copy. toJson writes all five keys in a fixed order.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class DisplayConditionJsonAdapter(moshi: Moshi) : JsonAdapter<DisplayCondition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("event", "start_time",
            "end_time", "count", "time_gap")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "event")

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
            emptySet(), "startTime")

    /**
     * The boxed type lets count hold null; timeGap uses the primitive int adapter because its
     * field is non-null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "count")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "timeGap")

    override fun fromJson(reader: JsonReader): DisplayCondition? {
        var event: String? = null
        // Each flag records that the key appeared, even with a null value; since these four fields
        // default to null, an absent key and a null value give the same result.
        var eventSet = false
        var startTime: Date? = null
        var startTimeSet = false
        var endTime: Date? = null
        var endTimeSet = false
        var count: Int? = null
        var countSet = false
        // Nullable here so that a missing time_gap can be told apart and replaced by the default
        // 0.
        var timeGap: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    event = nullableStringAdapter.fromJson(reader)
                    eventSet = true
                }
                1 -> {
                    startTime = nullableDateAdapter.fromJson(reader)
                    startTimeSet = true
                }
                2 -> {
                    endTime = nullableDateAdapter.fromJson(reader)
                    endTimeSet = true
                }
                3 -> {
                    count = nullableIntAdapter.fromJson(reader)
                    countSet = true
                }
                // A present but null time_gap fails, e.g. {"time_gap":null}, whereas {} yields
                // timeGap 0.
                4 -> timeGap = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'timeGap' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Built only to read the constructor defaults, so changing a default in DisplayCondition
        // changes what absent keys decode to.
        val defaultInstance = DisplayCondition()
        if (!eventSet) {
            event = defaultInstance.event
        }
        if (!startTimeSet) {
            startTime = defaultInstance.startTime
        }
        if (!endTimeSet) {
            endTime = defaultInstance.endTime
        }
        if (!countSet) {
            count = defaultInstance.count
        }
        // Example: {"event":"open","count":3} gives event "open", count 3, null dates and timeGap
        // 0.
        return defaultInstance.copy(event = event, startTime = startTime, endTime = endTime, count = count, timeGap = timeGap ?: defaultInstance.timeGap)
    }

    override fun toJson(writer: JsonWriter, value: DisplayCondition?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("event")
        nullableStringAdapter.toJson(writer, value.event)
        writer.name("start_time")
        nullableDateAdapter.toJson(writer, value.startTime)
        writer.name("end_time")
        nullableDateAdapter.toJson(writer, value.endTime)
        writer.name("count")
        nullableIntAdapter.toJson(writer, value.count)
        writer.name("time_gap")
        intAdapter.toJson(writer, value.timeGap)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DisplayCondition)"
    }
}
