/*
 * Converts CellNr to and from a flat JSON object. fromJson walks the object's keys once, matches
 * each against the options table by index and reads its value with the delegate adapter for that
 * type. toJson writes the same six keys in a fixed order. Only three delegate adapters are built
 * from the Moshi instance, once per adapter instance, and every field of the same type shares one
 * of them.
 */
package co.brimevio.plus.datalytics.messages.upstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class CellNrJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CellNr>() {
    /**
     * The when branches in fromJson match on positions in this list, so reordering or inserting a
     * name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mcc", "mnc", "nrarfcn", "pci",
            "tac", "nci")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "mcc")
    /**
     * A single Int adapter serves nrarfcn, pci and tac.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "nrarfcn")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
            emptySet(), "nci")
    override fun toString(): String = "GeneratedJsonAdapter(CellNr)"
    /**
     * A missing key leaves its field null, an explicit JSON null also gives null, and a key
     * repeated in the input keeps the last value read.
     */
    override fun fromJson(reader: JsonReader): CellNr {
        var mcc: String? = null
        var mnc: String? = null
        var nrarfcn: Int? = null
        var pci: Int? = null
        var tac: Int? = null
        var nci: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> mcc = nullableStringAdapter.fromJson(reader)
                1 -> mnc = nullableStringAdapter.fromJson(reader)
                2 -> nrarfcn = nullableIntAdapter.fromJson(reader)
                3 -> pci = nullableIntAdapter.fromJson(reader)
                4 -> tac = nullableIntAdapter.fromJson(reader)
                5 -> nci = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CellNr(
                mcc = mcc,
                mnc = mnc,
                nrarfcn = nrarfcn,
                pci = pci,
                tac = tac,
                nci = nci
        )
    }

    /**
     * A null field still emits its name followed by a null value, and the writer's serializeNulls
     * setting decides whether that pair reaches the output.
     */
    override fun toJson(writer: JsonWriter, value_: CellNr?) {
        if (value_ == null) {
            // A null root is rejected here, so callers that may pass null must use the nullSafe()
            // wrapper.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mcc")
        nullableStringAdapter.toJson(writer, value_.mcc)
        writer.name("mnc")
        nullableStringAdapter.toJson(writer, value_.mnc)
        writer.name("nrarfcn")
        nullableIntAdapter.toJson(writer, value_.nrarfcn)
        writer.name("pci")
        nullableIntAdapter.toJson(writer, value_.pci)
        writer.name("tac")
        nullableIntAdapter.toJson(writer, value_.tac)
        writer.name("nci")
        nullableLongAdapter.toJson(writer, value_.nci)
        writer.endObject()
    }
}
