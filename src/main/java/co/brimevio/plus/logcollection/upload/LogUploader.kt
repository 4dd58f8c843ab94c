/*
 * Sends a batch of log items to the log server in one POST. uploadLogs gets the push instance id
 * and token from the "fcm" courier's parcel data and the unsent-log count from the database. It
 * zips these, then builds a LogRequestData with device ids and the controller's info and stats.
 * The work runs on the io thread once the returned Completable is subscribed. If the post fails,
 * the stored sent-time keys for the stats and info sent with it are removed.
 */
package co.brimevio.plus.logcollection.upload

import android.content.Context
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.logcollection.LogCollectionController
import co.brimevio.plus.logcollection.storage.CountUnsentLogsCallable
import co.brimevio.plus.logcollection.storage.LogDatabaseProvider
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.utils.TimeUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function
import javax.inject.Inject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class LogUploader @Inject constructor(
        private val context: Context,
        private val database: LogDatabaseProvider,
        private val dataProvider: LogCollectionController
) {
    /**
     * Built once per instance, on the first upload, so a missing base URL fails that upload
     * instead of the construction. Retrofit rejects a base URL whose path lacks a trailing "/".
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(dataProvider.baseUrl())
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * The core component lookups and the token status are read when this is called, not when the
     * Completable is subscribed.
     */
    fun uploadLogs(list: List<RequestLogItem>): Completable {
        val coreComponent = BrimevioInternals.getComponent(CoreComponent::class.java)
        val deviceIdHelper = coreComponent?.deviceIdHelper()

        // Only the first inbound courier with id "fcm" is used. With no such courier or no core
        // component, the instance id and token become null and the status becomes "unknown".
        val fcmCourier = coreComponent?.courierLounge()?.inboundCouriers?.firstOrNull { it.courierId == "fcm" }
        val appManifest =  coreComponent?.appManifest()
        // A failing parcel read becomes an empty map here instead of an error.
        // Without that courier (or a key), Unit stands in and the casts below give null.
        val instanceIdSingle = fcmCourier?.getParcelData()?.onErrorReturn {
            emptyMap()
        }?.map {
            it["instance_id"] ?: Unit
        } ?: Single.just(Unit)
        val tokenSingle = fcmCourier?.getParcelData()?.onErrorReturn {
            emptyMap()
        }?.map {
            it["token"] ?: Unit
        } ?: Single.just(Unit)
        // Counting is put on the io thread separately from the outer subscribeOn.
        val unsentLogCount = Single.fromCallable(CountUnsentLogsCallable(database))
                .subscribeOn(ioThread())

        // Maps the courier's registration state to the token_status string. A null courier or any
        // other state gives "unknown".
        val tokenStatus = when(fcmCourier?.registrationState) {
            RegistrationState.NOT_REGISTERED -> "no_token"
            RegistrationState.REGISTRATION_SYNCING -> "syncing"
            RegistrationState.NEW_REGISTRATION -> "generated"
            RegistrationState.REGISTRATION_SYNCED -> "synced"
            else -> "unknown"
        }
        // Zip hands ResultsPassThrough an array in source order: 0 is the instance id, 1 the
        // token, 2 the count. If the count fails, the upload errors without posting.
        return Single.zip(listOf(instanceIdSingle, tokenSingle, unsentLogCount), ResultsPassThrough)
                .flatMapCompletable{
                    val time = TimeUtils.nowMillis()
                    // as? turns the Unit placeholder, or any non-String value, into null.
                    val instanceId = it[0] as? String
                    val adId = deviceIdHelper?.advertisementId
                    val androidId = deviceIdHelper?.androidId
                    val token = it[1] as? String
                    val logCount = it[2] as? Int ?: 0
                    val requestData = LogRequestData(
                            list, time, logCount, instanceId, adId, androidId, appManifest?.appId,
                            context.packageName, token, tokenStatus, dataProvider.extraInfo(), dataProvider.stats())
                    // A new service proxy is created for each upload from the single lazily built
                    // Retrofit.
                    retrofit.create(LogUploadService::class.java).postLogs(requestData)
                            .doOnError {
                                // Each key is removed only if its section was non-null in this
                                // request. For example, stats sent with info null removes only
                                // log_stat_sent_time. The error still reaches the subscriber.
                                if (requestData.stats != null) {
                                    BrimevioInternals.getComponent(CoreComponent::class.java)?.storage()?.remove("log_stat_sent_time")
                                }
                                if (requestData.extraInfo != null) {
                                    BrimevioInternals.getComponent(CoreComponent::class.java)?.storage()?.remove("log_info_sent_time")
                                }
                            }
                }.subscribeOn(ioThread())
    }

    /**
     * Identity combiner that zip's Function signature requires. It returns the results array
     * unchanged.
     */
    private object ResultsPassThrough : Function<Array<Any?>, Array<Any?>> {
        override fun apply(t: Array<Any?>): Array<Any?> {
            return t
        }
    }
}
