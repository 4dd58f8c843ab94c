/*
 * Reads and writes CellTdscdma as a flat JSON object of six optional keys. fromJson consumes keys
 * in whatever order they arrive and resolves each through the options table into a local variable.
 * After endObject it builds the instance from those locals. toJson always emits the keys in
 * declaration order. The Int adapter is shared by cid, cpid, lac and uarfcn, and the String
 * adapter by mcc and mnc.
 */
package co.brimevio.plus.datalytics.messages.upstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class CellTdscdmaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CellTdscdma>() {
    /**
     * Index positions here drive the numbered when branches below, so the two must change
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cid", "mcc", "mnc", "cpid",
            "lac", "uarfcn")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "cid")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "mcc")
    override fun toString(): String = "GeneratedJsonAdapter(CellTdscdma)"
    /**
     * No key is required: absent keys and JSON nulls both end as null, and a duplicated key
     * overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): CellTdscdma {
        var cid: Int? = null
        var mcc: String? = null
        var mnc: String? = null
        var cpid: Int? = null
        var lac: Int? = null
        var uarfcn: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name outside the options list, which sends it to the
            // skip branch.
            when (reader.selectName(options)) {
                0 -> cid = nullableIntAdapter.fromJson(reader)
                1 -> mcc = nullableStringAdapter.fromJson(reader)
                2 -> mnc = nullableStringAdapter.fromJson(reader)
                3 -> cpid = nullableIntAdapter.fromJson(reader)
                4 -> lac = nullableIntAdapter.fromJson(reader)
                5 -> uarfcn = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader positioned on the
                    // next key, including when the unknown value is a nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CellTdscdma(
                cid = cid,
                mcc = mcc,
                mnc = mnc,
                cpid = cpid,
                lac = lac,
                uarfcn = uarfcn
        )
    }

    /**
     * Output order is fixed regardless of the input order, e.g. cid always comes before uarfcn.
     */
    override fun toJson(writer: JsonWriter, value_: CellTdscdma?) {
        if (value_ == null) {
            // Only a nullSafe() wrapper turns a null root into JSON null instead of this
            // exception.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cid")
        nullableIntAdapter.toJson(writer, value_.cid)
        writer.name("mcc")
        nullableStringAdapter.toJson(writer, value_.mcc)
        writer.name("mnc")
        nullableStringAdapter.toJson(writer, value_.mnc)
        writer.name("cpid")
        nullableIntAdapter.toJson(writer, value_.cpid)
        writer.name("lac")
        nullableIntAdapter.toJson(writer, value_.lac)
        writer.name("uarfcn")
        nullableIntAdapter.toJson(writer, value_.uarfcn)
        writer.endObject()
    }
}
