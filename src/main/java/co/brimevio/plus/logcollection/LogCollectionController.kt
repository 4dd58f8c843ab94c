/*
 * Supplies the optional parts of a log upload request: the base URL, a map of device and app info,
 * and a map of SDK stats. extraInfo and stats each throttle themselves with a timestamp kept in
 * the core component's storage. The timestamp is written before the map is built, and any call
 * within the interval returns null. Both also return null when no CoreComponent is registered. The
 * component builds one controller and hands it to LogUploader.
 */
package co.brimevio.plus.logcollection

import android.content.Context
import android.os.Build
import androidx.work.WorkManager
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.internal.BrimevioConfig
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.utils.TimeUtils
import co.brimevio.plus.utils.days
import co.brimevio.plus.utils.hours
import co.brimevio.plus.utils.millis
import co.brimevio.plus.utils.minutes
import co.brimevio.plus.utils.seconds
import javax.inject.Inject

class LogCollectionController @Inject constructor(val context: Context,
                                                val brimevioConfig: BrimevioConfig,
                                                val logCollectionManager: LogCollectionManager) {
    /**
     * An empty config value falls back to the manifest URL.
     */
    fun baseUrl(): String =
        brimevioConfig.getString("log_collection_base_url", "")
                .takeIf { it.isNotEmpty() } ?: logCollectionManager.url

    /**
     * Device info for an upload, at most once per configured interval; null otherwise.
     */
    fun extraInfo(): Map<String, Any?>? {
        // With no registered core component, the let yields null instead of failing.
        return BrimevioInternals.getComponent(CoreComponent::class.java)?.let { core ->
            val infoSentTime = core.storage()
                    .getLong("log_info_sent_time", 0)
            val currentTime = TimeUtils.now()
            // Milliseconds since the last send; for example, a stored 1000 and a current 5000 give
            // 4000.
            val diffTime = currentTime.toMillis() - infoSentTime
            // A missing or negative config value falls back to 3 days; a value of
            // 3600000 means info goes out at most once an hour.
            val interval = brimevioConfig
                    .getLong("log_collection_sync_info_interval", -1L)
                    .let { if (it < 0) null else it }
                    ?.millis ?: 3L.days

            // The stored time defaults to 0, so the first upload always includes info.
            if (diffTime > interval.toMillis()) {
                val appInfoHelper = core.applicationInfoHelper()
                // The sent time is saved before the request completes; the error
                // handler in LogUploader removes it if the upload fails.
                core.storage().putLong("log_info_sent_time", TimeUtils.nowMillis())

                // os_version is sent as text while the version codes stay numbers, so the map
                // holds mixed value types.
                mutableMapOf<String, Any?>(
                        "os_version" to Build.VERSION.SDK_INT.toString(),
                        "brand" to Build.BRAND,
                        "model" to Build.MODEL,
                        "brimevio_version" to "2.6.3",
                        "pv_code" to 200600399,
                        "app_version" to appInfoHelper.getApplicationVersion(),
                        "av_code" to appInfoHelper.getApplicationVersionCode(),
                        "gplay_version" to try {
                            // Play services may be absent, so any lookup failure is
                            // sent as null.
                            context.packageManager.getPackageInfo("com.google.android.gms", 0)?.versionName
                        } catch (e: Exception) {
                            // A failed lookup empties only this key; the rest of the info map is
                            // still sent.
                            null
                        },
                        "install_date" to context.packageManager.getPackageInfo(context.packageName, 0)?.firstInstallTime
                )

            } else {
                // Within the interval the result is null, and LogRequestDataJsonAdapter then
                // writes info as null.
                null
            }
        }
    }

    /**
     * SDK stats for an upload, at most once per configured interval; null otherwise.
     */
    fun stats(): Map<String, Any?>? {
        return BrimevioInternals.getComponent(CoreComponent::class.java)?.let { core ->

            val statsSentTime = core.storage()
                    .getLong("log_stat_sent_time", 0)
            val currentTime = TimeUtils.now()
            // Same elapsed-time check as extraInfo but against a separate stored key, so info and
            // stats are throttled independently.
            val diffTime = currentTime.toMillis() - statsSentTime
            // Defaults to one day when the config value is missing or negative; a value of 0 lets
            // any positive elapsed time qualify.
            val interval = brimevioConfig
                    .getLong("log_collection_sync_stats_interval", -1L)
                    .let { if (it < 0) null else it }
                    ?.millis ?: 1L.days

            // The comparison is strict. With a one-day interval of 86400000 ms, a diff of exactly
            // 86400000 still returns null, while 86400001 builds the stats.
            if (diffTime > interval.toMillis()) {
                // Stored before the lookups below, so if one of them throws, calls within the
                // interval still return null rather than retrying.
                core.storage().putLong("log_stat_sent_time", TimeUtils.nowMillis())

                // Blocks on the WorkManager future; the chain runs on the IO scheduler
                // via subscribeOn. Tags drop the package prefix to keep them short.
                val workInfos = WorkManager.getInstance(context)
                        .getWorkInfosByTag("brimevio")
                        .get()
                        ?.map {
                            mapOf(
                                    "Id" to it.id.toString(),
                                    "State" to it.state,
                                    "Tags" to it.tags.map { it.replace("co.brimevio.plus", "") }
                            )
                        }

                // One read of all stored messages feeds the per-message list, the count and the
                // total size, so the three agree.
                val allMessages = core.messageStore().getAllMessages()
                // A single now is used for every message, so all ages are measured from the same
                // instant.
                val now = TimeUtils.now()
                // An adapter for Any turns JSON text into plain maps and lists for the storage
                // values below.
                val jsonAdapter = core.moshi().adapter(Any::class.java)

                mutableMapOf<String, Any?>(
                        "messages" to allMessages.map {
                            mapOf(
                                    "type" to it.message.messageType,
                                    "size" to it.messageSize,
                                    "time" to now.minus(it.message.time).let {
                                        // Age is shown in the largest unit below the next
                                        // threshold, for example 45 seconds gives "45
                                        // seconds" and 3 hours gives "3 hours".
                                        when {
                                            // Units truncate toward zero: 90 minutes is not under
                                            // an hour, so it shows as "1 hours", and 59999 ms
                                            // shows as "59 seconds".
                                            it < 1L.seconds -> "$it millis"
                                            it < 1L.minutes -> "${it.toSeconds()} seconds"
                                            it < 1L.hours -> "${it.toMinutes()} minutes"
                                            it < 1L.days -> "${it.toHours()} hours"
                                            else -> "${it.toDays()} days"
                                        }
                                    }
                            )
                        },
                        "msg_count" to allMessages.count(),
                        "total_msg_size" to allMessages.sumBy { it.messageSize },
                        "collections" to core.storage().createStoredMap("collection_last_run_times", Long::class.javaObjectType).mapValues { it.value },
                        "storage" to context.getSharedPreferences("brimevio_store", Context.MODE_PRIVATE).all.mapValues {
                            // Every stored value is turned into a string first, so
                            // numbers and booleans arrive as text.
                            it.value.toString().let {
                                // Values holding JSON objects or arrays are sent parsed
                                if (it.startsWith("{") || it.startsWith("[")) {
                                    // Text that starts with a brace or bracket but is not valid
                                    // JSON makes fromJson throw, and stats() ends with that
                                    // exception.
                                    jsonAdapter.fromJson(it)
                                } else {
                                    it
                                }
                            }
                        },
                        "workmanager_status" to workInfos
                )
            } else {
                null
            }
        }
    }
}
