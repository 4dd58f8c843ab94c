package co.brimevio.plus.logcollection.network

import android.content.Context
import android.os.Build
import androidx.work.WorkManager
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.logcollection.LogCollectionEndpoint
import co.brimevio.plus.logcollection.db.LogRepository
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.utils.TimeUtils
import co.brimevio.plus.utils.days
import co.brimevio.plus.utils.hours
import co.brimevio.plus.utils.millis
import co.brimevio.plus.utils.minutes
import co.brimevio.plus.utils.seconds
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import javax.inject.Inject

/**
 * Uploads a batch of log items along with device identifiers, FCM state and, at most once per
 * configured interval, device info and SDK stats.
 */
class LogUploader @Inject constructor(
        val context: Context,
        val database: LogRepository,
        val dataProvider: LogCollectionEndpoint
) {

    /**
     * Built once per uploader, so every request goes to the base URL the endpoint gave at
     * construction.
     */
    val retrofit = Retrofit.Builder()
            .baseUrl(dataProvider.getBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    fun sendLogs(logs: List<RequestLogItem>): Completable {

        val coreComponent = BrimevioInternals.getComponent(CoreComponent::class.java)
        val deviceIdHelper = coreComponent?.deviceIdHelper()
        val fcmCourier = coreComponent?.courierLounge()
                ?.inboundCouriers
                ?.firstOrNull { it.courierId == "fcm" }
        val appManifest = coreComponent?.appManifest()

        // A failing parcel becomes an empty map, so the instance id is sent as null instead of the
        // upload failing.
        val instanceIdObs = fcmCourier?.parcelData?.onErrorReturn { emptyMap() }?.map {
            it["instance_id"]
        }

        val tokenObs = fcmCourier?.parcelData?.onErrorReturn { emptyMap() }?.map {
            it["token"]
        }

        val logCountSingle = database.countLogs()

        // Any state not listed, including having no FCM courier, is reported as "unknown".
        val fcmCourierStatus = when (fcmCourier?.registrationState) {
            RegistrationState.NOT_REGISTERED -> "no_token"
            RegistrationState.REGISTRATION_SYNCING -> "syncing"
            RegistrationState.NEW_REGISTRATION -> "generated"
            RegistrationState.REGISTRATION_SYNCED -> "synced"
            else -> "unknown"
        }

        // Results come back in list order: 0 is the instance id, 1 the token, 2 the stored log
        // count.
        return Single.zip(listOf(instanceIdObs, tokenObs, logCountSingle)) { results -> results }
                .flatMapCompletable { buffer ->

                    val timestamp = TimeUtils.nowMillis()
                    val instanceId = buffer[0] as? String
                    val adid = deviceIdHelper?.getAdvertisementId()
                    val androidId = deviceIdHelper?.getAndroidId()
                    val fcmToken = buffer[1] as? String
                    // A count of any other type is sent as 0.
                    val logsCount = buffer[2] as? Int ?: 0

                    val info = BrimevioInternals.getComponent(CoreComponent::class.java)?.let { core ->
                        val infoSentTime = core.storage()
                                .getLong("log_info_sent_time", 0)
                        val currentTime = TimeUtils.now()
                        val diffTime = currentTime.toMillis() - infoSentTime
                        // A missing or negative config value falls back to 3 days; a value of
                        // 3600000 means info goes out at most once an hour.
                        val interval = dataProvider.brimevioConfig
                                .getLong("log_collection_sync_info_interval", -1L)
                                .let { if (it < 0) null else it }
                                ?.millis ?: 3L.days

                        // The stored time defaults to 0, so the first upload always includes info.
                        if (diffTime > interval.toMillis()) {
                            val appInfoHelper = core.applicationInfoHelper()
                            // The sent time is saved before the request completes; the error
                            // handler below removes it if the upload fails.
                            core.storage().putLong("log_info_sent_time", TimeUtils.nowMillis())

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
                                        dataProvider.context.packageManager.getPackageInfo("com.google.android.gms", 0)?.versionName
                                    } catch (e: Exception) {
                                        null
                                    },
                                    "install_date" to dataProvider.context.packageManager.getPackageInfo(dataProvider.context.packageName, 0)?.firstInstallTime
                            )

                        } else {
                            null
                        }
                    }

                    // Same scheme as info, with a default interval of 1 day and its own sent-time
                    // key.
                    val stats = BrimevioInternals.getComponent(CoreComponent::class.java)?.let { core ->

                        val infoSentTime = core.storage()
                                .getLong("log_stat_sent_time", 0)
                        val currentTime = TimeUtils.now()
                        val diffTime = currentTime.toMillis() - infoSentTime
                        val interval = dataProvider.brimevioConfig
                                .getLong("log_collection_sync_stats_interval", -1L)
                                .let { if (it < 0) null else it }
                                ?.millis ?: 1L.days

                        if (diffTime > interval.toMillis()) {
                            core.storage().putLong("log_stat_sent_time", TimeUtils.nowMillis())

                            // Blocks on the WorkManager future; the chain runs on the IO scheduler
                            // via subscribeOn. Tags drop the package prefix to keep them short.
                            val workManager = WorkManager.getInstance(dataProvider.context)
                                    .getWorkInfosByTag("brimevio")
                                    .get()
                                    ?.map {
                                        mapOf(
                                                "Id" to it.id.toString(),
                                                "State" to it.state,
                                                "Tags" to it.tags.map { it.replace("co.brimevio.plus", "") }
                                        )
                                    }

                            val allMessages = core.messageStore().getAllMessages()
                            val now = TimeUtils.now()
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
                                    "storage" to dataProvider.context.getSharedPreferences("brimevio_store", Context.MODE_PRIVATE).all.mapValues {
                                        // Every stored value is turned into a string first, so
                                        // numbers and booleans arrive as text.
                                        it.value.toString().let {
                                            // Values holding JSON objects or arrays are sent parsed
                                            if (it.startsWith("{") || it.startsWith("[")) {
                                                jsonAdapter.fromJson(it)
                                            } else {
                                                it
                                            }
                                        }
                                    },
                                    "workmanager_status" to workManager
                            )
                        } else {
                            null
                        }
                    }


                    val logRequest = LogRequest(
                            logs = logs,
                            timestamp = timestamp,
                            logsCount = logsCount,
                            instanceId = instanceId,
                            adid = adid,
                            androidId = androidId,
                            appId = appManifest?.appId,
                            packageName = context.packageName,
                            fcmToken = fcmToken,
                            fcmCourierStatus = fcmCourierStatus,
                            info = info,
                            stats = stats)

                    // Info and stats are already built before this call, so a failed request has
                    // still updated the sent times until the handler clears them.
                    retrofit.create(LogApi::class.java)
                            .sendLogs(logRequest)
                            .doOnError {
                                // Clear the sent times so info and stats are sent again on the next attempt
                                if (logRequest.stats != null) {
                                    // Only the keys for sections present in this request are
                                    // cleared; a section skipped by its interval keeps its earlier
                                    // time.
                                    BrimevioInternals.getComponent(CoreComponent::class.java)
                                            ?.storage()
                                            ?.remove("log_stat_sent_time")
                                }
                                if (logRequest.info != null) {
                                    BrimevioInternals.getComponent(CoreComponent::class.java)
                                            ?.storage()
                                            ?.remove("log_info_sent_time")
                                }
                            }

                }
                .subscribeOn(ioThread())
    }
}
