/*
 * Holds one log entry in the upload body. The @Json names fix the JSON keys, so renaming a
 * property leaves the wire format unchanged.
 */
package co.brimevio.plus.logcollection.network

import com.squareup.moshi.Json

data class RequestLogItem(
        @Json(name = "id") val id: Int,
        @Json(name = "message") val message: String?,
        @Json(name = "level") val level: String,
        @Json(name = "tags") val tags: List<String>?,
        @Json(name = "data") val data: Map<String, String>?,
        @Json(name = "time") val time: Long,
        @Json(name = "error") val error: LogError?
)
