/*
 * Holds the JSON body of one log upload: a batch of log items plus device, app and push-token
 * details, serialized by a generated Moshi adapter under the snake_case names given on each field.
 */
package co.brimevio.plus.logcollection.upload

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * LogUploader fills remainingLogCount, sent as "log_count", with the database's unsent-log count,
 * or 0 when that count isn't an Int.
 */
@JsonClass(generateAdapter = true)
data class LogRequestData(
        @field:Json(name = "logs")
        val logs: List<RequestLogItem>,
        @field:Json(name = "time")
        val time: Long,
        @field:Json(name = "log_count")
        val remainingLogCount: Int,
        @field:Json(name = "instance_id")
        val instanceId: String?,
        @field:Json(name = "gaid")
        val adId: String?,
        @field:Json(name = "android_id")
        val androidId: String?,
        @field:Json(name = "app_id")
        val appId: String?,
        @field:Json(name = "package_name")
        val packageName: String?,
        @field:Json(name = "token")
        val token: String?,
        @field:Json(name = "token_status")
        val tokenStatus: String?,
        @field:Json(name = "info")
        val extraInfo: Map<String, Any?>?,
        @field:Json(name = "stats")
        val stats: Map<String, Any?>?
)
