/*
 * Holds a Moshi adapter for LogError, which the fetch callable uses to decode the error column.
 */
package co.brimevio.plus.logcollection.storage

import co.brimevio.plus.logcollection.network.LogError
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class LogErrorAdapters {
    private val moshi = Moshi.Builder().build()
    val logErrorAdapter: JsonAdapter<LogError> = moshi.adapter(LogError::class.java)
}
