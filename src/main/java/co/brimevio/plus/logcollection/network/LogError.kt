/*
 * Holds an error message and stack trace, both nullable, that Moshi maps under matching JSON keys.
 */
package co.brimevio.plus.logcollection.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogError(
    @Json(name = "message") val message: String?,
    @Json(name = "stacktrace") val stacktrace: String?
)
