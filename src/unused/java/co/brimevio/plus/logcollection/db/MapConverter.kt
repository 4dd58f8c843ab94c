/*
 * Converts a string-keyed map of strings to and from a JSON object column for Room through one
 * Moshi adapter, which LogRepository also calls directly.
 */
package co.brimevio.plus.logcollection.db

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MapConverter {
    val mapAdapter: JsonAdapter<Map<String, String?>>
    init {
        val moshi = Moshi.Builder().build()
        mapAdapter = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))
    }

    /** A null or empty column value is read as a null map. */
    @TypeConverter
    fun stringToMap(value: String?): Map<String, String?>? =
        if (value.isNullOrEmpty()) null else mapAdapter.fromJson(value)

    /**
     * Null is stored as null; mapOf("k" to "v") is stored as {"k":"v"}, and an empty map as {},
     * which reads back as an empty map, not null.
     */
    @TypeConverter
    fun mapToString(map: Map<String, String?>?): String? =
        if (map == null) null else mapAdapter.toJson(map)
}
