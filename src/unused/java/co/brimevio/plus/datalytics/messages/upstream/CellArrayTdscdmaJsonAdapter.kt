/*
 * Parses and writes CellArrayTdscdma as an object holding a nested CellTdscdma under id, an SSP
 * under ss and an optional boolean under reg. The two nested values are read and written by
 * adapters looked up from the Moshi instance at construction. registered lives outside the
 * constructor: the parsed value is applied in an apply block after the object exists, and only
 * when reg was actually present. Any required value that is null or missing raises
 * JsonDataException instead of producing a partial object.
 */
package co.brimevio.plus.datalytics.messages.upstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class CellArrayTdscdmaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CellArrayTdscdma>() {
    /**
     * Positions 0 to 2 here must match the when branches in fromJson; reg is parsed even though
     * the constructor does not take it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "ss", "reg")
    private val cellTdscdmaAdapter: JsonAdapter<CellTdscdma> =
            moshi.adapter<CellTdscdma>(CellTdscdma::class.java, emptySet(),
                    "cellIdentityTdscdma")
    /**
     * The name passed last identifies the property in Moshi's error messages; it does not change
     * which JSON key is read.
     */
    private val signalStrengthAdapter: JsonAdapter<SSP> =
            moshi.adapter<SSP>(SSP::class.java, emptySet(), "signalStrength")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
            emptySet(), "registered")
    override fun toString(): String = "GeneratedJsonAdapter(CellArrayTdscdma)"
    override fun fromJson(reader: JsonReader): CellArrayTdscdma {
        var cellIdentityTdscdma: CellTdscdma? = null
        var signalStrength: SSP? = null
        var registered: Boolean? = null
        // registeredSet stays false unless a reg key is read, which lets an absent key leave the
        // object's own value untouched.
        var registeredSet: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A nested adapter returning null, as for "id": null, fails immediately rather
                // than after the loop.
                0 -> cellIdentityTdscdma = cellTdscdmaAdapter.fromJson(reader) ?:
                        throw JsonDataException(
                                "Non-null value 'cellIdentityTdscdma' was null at ${reader.path}")
                1 -> signalStrength = signalStrengthAdapter.fromJson(reader) ?:
                        throw JsonDataException(
                                "Non-null value 'signalStrength' was null at ${reader.path}")
                2 -> {
                    // reg accepts true, false or null, and all three count as set.
                    registered = nullableBooleanAdapter.fromJson(reader)
                    registeredSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both required values are checked here, after endObject; e.g. input with only ss fails
        // with the missing-id message.
        return CellArrayTdscdma(
                cellIdentityTdscdma = cellIdentityTdscdma ?: throw JsonDataException(
                        "Required property 'cellIdentityTdscdma' missing at ${reader.path}"),
                signalStrength = signalStrength ?: throw JsonDataException(
                        "Required property 'signalStrength' missing at ${reader.path}")
        ).apply {
            // With no reg key, registered keeps the value it has right after construction;
            // otherwise the parsed value, possibly null, replaces it.
            this.registered = if (registeredSet) registered else this.registered
        }
    }

    override fun toJson(writer: JsonWriter, value_: CellArrayTdscdma?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        cellTdscdmaAdapter.toJson(writer, value_.cellIdentityTdscdma)
        writer.name("ss")
        signalStrengthAdapter.toJson(writer, value_.signalStrength)
        writer.name("reg")
        // registered is written even when null, so how a null appears in the output depends on the
        // writer's serializeNulls setting.
        nullableBooleanAdapter.toJson(writer, value_.registered)
        writer.endObject()
    }
}
