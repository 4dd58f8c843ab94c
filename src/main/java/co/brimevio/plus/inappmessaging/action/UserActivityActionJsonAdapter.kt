/*
 * Converts UserActivityAction to and from a JSON object with the keys "brimevio_activity_extra"
 * and "action_data". fromJson matches each name against a fixed options table and fills two
 * locals, skipping unknown keys. It builds the object only after the closing brace has been read.
 * toJson always writes both keys in the same order. Two String adapters come from the given Moshi:
 * a nullable one for the extra and a non-null one for the class name.
 */
package co.brimevio.plus.inappmessaging.action

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserActivityActionJsonAdapter(moshi: Moshi) : JsonAdapter<UserActivityAction>() {
    /**
     * Option indexes follow this order: 0 is "brimevio_activity_extra" and 1 is "action_data".
     * Reordering the names changes which field each key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("brimevio_activity_extra",
        "action_data")
    /**
     * This adapter lets an explicit JSON null through as null. The last argument names the
     * property for Moshi's reporting.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "activityExtra")
    /**
     * This adapter has a non-null String type, so a null it returns is turned into a
     * JsonDataException at the call site.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "activityClassName")

    public override fun toString(): String = "GeneratedJsonAdapter(UserActivityAction)"

    public override fun fromJson(reader: JsonReader): UserActivityAction {
        var activityExtra: String? = null
        var activityClassName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index into options, or -1 for a name not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value; for example, two
                // "brimevio_activity_extra" entries "a" then "b" leave "b".
                0 -> activityExtra = nullableStringAdapter.fromJson(reader)
                // An explicit null fails at once, with the reader path of the offending value, for
                // example $.action_data.
                1 -> activityClassName = stringAdapter.fromJson(reader) ?:
                    throw JsonDataException("Non-null value 'activityClassName' was null at " +
                        reader.path)
            }
        }
        // The object is closed before construction, so a missing "action_data" is reported only
        // after every key has been consumed.
        reader.endObject()
        // "action_data" is required. "brimevio_activity_extra" may be missing or null and then stays
        // null.
        return UserActivityAction(
            activityExtra = activityExtra,
            activityClassName = activityClassName ?: throw JsonDataException("Required property " +
                "'activityClassName' missing at ${reader.path}")
        )
    }

    public override fun toJson(writer: JsonWriter, value: UserActivityAction?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                "values.")
        }
        writer.beginObject()
        writer.name("brimevio_activity_extra")
        // Both keys are always written, and "brimevio_activity_extra" is written as null when unset.
        nullableStringAdapter.toJson(writer, value.activityExtra)
        writer.name("action_data")
        stringAdapter.toJson(writer, value.activityClassName)
        writer.endObject()
    }
}
