/*
 * Assembles and uploads a batch of log items together with device and messaging metadata. sendLogs
 * reads identifiers from the core component, takes the instance id and token from the first
 * inbound courier whose id is "fcm", and reads the unsent log count from the repository. It zips
 * these into one request and posts it through a Retrofit LogApi built from the endpoint's base
 * URL. All of this work is subscribed on ioThread().
 */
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

class LogUploader @Inject constructor(
        val context: Context,
        val database: LogRepository,
        val dataProvider: LogCollectionEndpoint
) {

    /**
     * Built once per instance from getBaseUrl(), so a base URL that changes later is not seen by
     * this uploader.
     */
    val retrofit = Retrofit.Builder()
            .baseUrl(dataProvider.getBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    fun sendLogs(logs: List<RequestLogItem>): Completable {

        // When no core component is registered, every value taken from it is null and the request
        // still goes out with those fields null.
        val coreComponent = BrimevioInternals.getComponent(CoreComponent::class.java)
        val deviceIdHelper = coreComponent?.deviceIdHelper()
        val fcmCourier = coreComponent?.courierLounge()
                ?.inboundCouriers
                ?.firstOrNull { it.courierId == "fcm" }
        val appManifest = coreComponent?.appManifest()

        // A failing parcel becomes an empty map, so the instance id is sent as null instead of the
        // upload failing. Without the courier or a key, Unit stands in and the casts below give null.
        val instanceIdObs = fcmCourier?.getParcelData()?.onErrorReturn { emptyMap() }?.map {
            it["instance_id"] ?: Unit
        } ?: Single.just(Unit)

        val tokenObs = fcmCourier?.getParcelData()?.onErrorReturn { emptyMap() }?.map {
            it["token"] ?: Unit
        } ?: Single.just(Unit)

        // Sent as remainingLogCount in the same request.
        val logCountSingle = database.getUnsentCount()

        // A missing courier, or any state not listed here, reports "unknown".
        val fcmCourierStatus = when (fcmCourier?.registrationState) {
            RegistrationState.NOT_REGISTERED -> "no_token"
            RegistrationState.REGISTRATION_SYNCING -> "syncing"
            RegistrationState.NEW_REGISTRATION -> "generated"
            RegistrationState.REGISTRATION_SYNCED -> "synced"
            else -> "unknown"
        }

        // The result indices follow this list order: index 0 is the instance id, 1 the token and 2
        // the count, so reordering the list breaks the casts below without any error.
        return Single.zip(listOf(instanceIdObs, tokenObs, logCountSingle)) { results -> results }
                .flatMapCompletable { buffer ->

                    val timestamp = TimeUtils.nowMillis()
                    val instanceId = buffer[0] as? String
                    val adid = deviceIdHelper?.getAdvertisementId()
                    val androidId = deviceIdHelper?.getAndroidId()
                    val fcmToken = buffer[1] as? String
                    // A non-Int or missing count becomes 0.
                    val logsCount = buffer[2] as? Int ?: 0

                    // Either value may be null, and the error handler below checks this before it
                    // clears the matching sent-time key.
                    val info = dataProvider.extraInfo()
                    val stats = dataProvider.stats()


                    val logRequest = LogRequestData(
                            logs = logs,
                            time = timestamp,
                            remainingLogCount = logsCount,
                            instanceId = instanceId,
                            adId = adid,
                            androidId = androidId,
                            appId = appManifest?.appId,
                            packageName = context.packageName,
                            token = fcmToken,
                            tokenStatus = fcmCourierStatus,
                            extraInfo = info,
                            stats = stats)

                    // doOnError only adds a side effect, so the failure still reaches whoever
                    // subscribed to the returned Completable.
                    retrofit.create(LogApi::class.java)
                            .sendLogs(logRequest)
                            .doOnError {
                                // Clear the sent times so info and stats are sent again on the next attempt
                                if (logRequest.stats != null) {
                                    BrimevioInternals.getComponent(CoreComponent::class.java)
                                            ?.storage()
                                            ?.remove("log_stat_sent_time")
                                }
                                if (logRequest.extraInfo != null) {
                                    BrimevioInternals.getComponent(CoreComponent::class.java)
                                            ?.storage()
                                            ?.remove("log_info_sent_time")
                                }
                            }

                }
                .subscribeOn(ioThread())
    }
}
