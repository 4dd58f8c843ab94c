/*
 * Converts LogError values to and from JSON text for Room's error column with a Moshi adapter
 * built once per instance, which LogRepository also calls directly when reading rows.
 */
package co.brimevio.plus.logcollection.db

import androidx.room.TypeConverter
import co.brimevio.plus.logcollection.network.LogError
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

class LogErrorConverter {
    val logErrorAdapter: JsonAdapter<LogError>
    init {
        val moshi = Moshi.Builder().build()
        logErrorAdapter = moshi.adapter(LogError::class.java)
    }

    /** A null or empty column value is read as no error. */
    @TypeConverter
    fun stringToLogError(value: String?): LogError? =
        if (value.isNullOrEmpty()) null else logErrorAdapter.fromJson(value)

    /**
     * Null is stored as a null column, which stringToLogError reads back as null.
     */
    @TypeConverter
    fun logErrorToString(error: LogError?): String? =
        if (error == null) null else logErrorAdapter.toJson(error)
}
