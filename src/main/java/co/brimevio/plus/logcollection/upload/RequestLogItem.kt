/*
 * One log entry sent inside LogRequestData.logs and serialized by a generated Moshi adapter.
 * Message, tags, data and error may be null, while id, level and time are non-null.
 */
package co.brimevio.plus.logcollection.upload

import co.brimevio.plus.logcollection.network.LogError
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestLogItem(
        @field:Json(name = "id")
        val id: Int,
        @field:Json(name = "message")
        val message: String?,
        @field:Json(name = "level")
        val level: String,
        @field:Json(name = "tags")
        val tags: List<String>?,
        @field:Json(name = "data")
        val data: Map<String, String>?,
        @field:Json(name = "time")
        val time: Long,
        @field:Json(name = "error")
        val error: LogError?
)
