/*
 * Request body for LogApi.sendLogs, made of a list of log items plus a timestamp, a count,
 * identifiers, token fields and two free-form maps.
 */
package co.brimevio.plus.logcollection.network

import com.squareup.moshi.Json

data class LogRequestData(@Json(name = "logs") val logs: List<RequestLogItem>,
                          @Json(name = "time") val time: Long,
                          @Json(name = "log_count") val remainingLogCount: Int,
                          @Json(name = "instance_id") val instanceId:String?,
                          @Json(name = "gaid") val adId: String?,
                          @Json(name = "android_id") val androidId: String?,
                          @Json(name = "app_id") val appId: String?,
                          @Json(name = "package_name") val packageName: String?,
                          @Json(name = "token") val token: String?,
                          @Json(name = "token_status") val tokenStatus: String?,
                          @Json(name = "info") val extraInfo: Map<String, Any>?,
                          @Json(name = "stats") val stats: Map<String, Any>?
)
