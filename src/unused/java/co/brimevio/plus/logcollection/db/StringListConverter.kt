/*
 * Converts a list of strings to and from a JSON array column for Room through one Moshi adapter,
 * which LogRepository also uses when decoding rows by hand.
 */
package co.brimevio.plus.logcollection.db

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class StringListConverter {
    val stringListAdapter: JsonAdapter<List<String>>
    
    init {
        val moshi = Moshi.Builder().build()
        stringListAdapter = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java))
    }

    /** A null or empty column value is read as a null list. */
    @TypeConverter
    fun stringToList(value: String?): List<String>? =
        if (value.isNullOrEmpty()) null else stringListAdapter.fromJson(value)

    /**
     * Null is stored as null; listOf("a", "b") is stored as ["a","b"], and an empty list as [],
     * which reads back as an empty list, not null.
     */
    @TypeConverter
    fun listToString(list: List<String>?): String? =
        if (list == null) null else stringListAdapter.toJson(list)
}
