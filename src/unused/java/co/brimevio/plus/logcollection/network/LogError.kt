/*
 * Moshi model of an error report with an optional message and stacktrace, both nullable.
 */
package co.brimevio.plus.logcollection.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogError(
        @Json(name = "message") val message: String?,
        @Json(name = "stacktrace") val stacktrace: String?
)
