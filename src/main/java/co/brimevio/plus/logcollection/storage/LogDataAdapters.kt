/*
 * Holds a Moshi adapter that converts a map of strings to strings to and from JSON, which the
 * fetch callable uses to decode the logData column.
 */
package co.brimevio.plus.logcollection.storage

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class LogDataAdapters {
    private val moshi = Moshi.Builder().build()
    val logDataAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            String::class.java
        )
    )
}
