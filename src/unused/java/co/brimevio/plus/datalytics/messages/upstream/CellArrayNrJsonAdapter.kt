/*
 * Converts CellArrayNr to and from a JSON object with keys id, ss and reg. The nested id and ss
 * objects are delegated to the CellNr and SSP adapters, which must be obtainable from the Moshi
 * instance. registered is not a constructor parameter: fromJson tracks it in locals and assigns it
 * after construction. toJson writes all three keys.
 */
package co.brimevio.plus.datalytics.messages.upstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class CellArrayNrJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CellArrayNr>() {
    /**
     * reg is listed beside the constructor keys because registered is set on the built object
     * rather than passed in.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "ss", "reg")
    private val cellNrAdapter: JsonAdapter<CellNr> = moshi.adapter<CellNr>(CellNr::class.java,
            emptySet(), "cellIdentityNr")
    private val signalStrengthAdapter: JsonAdapter<SSP> =
            moshi.adapter<SSP>(SSP::class.java, emptySet(), "signalStrength")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
            emptySet(), "registered")
    override fun toString(): String = "GeneratedJsonAdapter(CellArrayNr)"
    override fun fromJson(reader: JsonReader): CellArrayNr {
        var cellIdentityNr: CellNr? = null
        var signalStrength: SSP? = null
        var registered: Boolean? = null
        // This flag separates an absent reg key from an explicit "reg": null, which the nullable
        // local alone cannot do.
        var registeredSet: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for a required object fails at once, and the message carries
                // the reader's path to the offending value.
                0 -> cellIdentityNr = cellNrAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'cellIdentityNr' was null at ${reader.path}")
                1 -> signalStrength = signalStrengthAdapter.fromJson(reader) ?:
                        throw JsonDataException(
                                "Non-null value 'signalStrength' was null at ${reader.path}")
                2 -> {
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
        // Required keys that never appeared are detected only here, after the whole object has
        // been consumed, so the reported path is that of the enclosing object.
        return CellArrayNr(
                cellIdentityNr = cellIdentityNr ?: throw JsonDataException(
                        "Required property 'cellIdentityNr' missing at ${reader.path}"),
                signalStrength = signalStrength ?: throw JsonDataException(
                        "Required property 'signalStrength' missing at ${reader.path}")
        ).apply {
            // Absent reg keeps whatever value the object holds after construction, while "reg":
            // null or a boolean overwrites it; e.g. {"id":{},"ss":{...},"reg":true} sets true.
            this.registered = if (registeredSet) registered else this.registered
        }
    }

    override fun toJson(writer: JsonWriter, value_: CellArrayNr?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // The delegate adapters write their own nested objects under the names just written.
        cellNrAdapter.toJson(writer, value_.cellIdentityNr)
        writer.name("ss")
        signalStrengthAdapter.toJson(writer, value_.signalStrength)
        writer.name("reg")
        nullableBooleanAdapter.toJson(writer, value_.registered)
        writer.endObject()
    }
}
