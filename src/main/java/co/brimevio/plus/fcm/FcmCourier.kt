/*
 * Sends parcels upstream over FCM, manages topic subscriptions and reports the FCM token state to
 * the messaging layer. Sending builds a RemoteMessage from the parcel, then watches FcmSender's
 * eventRelay, where FcmHandlerImpl posts the sent or failed event for each message id. A send
 * therefore completes only after FCM reports back. Registration state and token data come from
 * FcmTokenStore, and every FCM call first checks FcmClient.isAvailable.
 */
package co.brimevio.plus.fcm

import android.content.Context
import co.brimevio.plus.fcm.location.AdvertisingIdErrorFallback
import co.brimevio.plus.fcm.location.AdvertisingIdSource
import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.messaging.Courier
import co.brimevio.plus.messaging.ParcelSendException
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.messaging.RegistrationState.NEW_REGISTRATION
import co.brimevio.plus.messaging.RegistrationState.NOT_REGISTERED
import co.brimevio.plus.messaging.RegistrationState.REGISTRATION_SYNCED
import co.brimevio.plus.messaging.RegistrationState.REGISTRATION_SYNCING
import co.brimevio.plus.messaging.RegistrationState.UNAVAILABLE
import co.brimevio.plus.messaging.UpstreamParcel
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.safeSingleFromCallable
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.JsonAdapter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class FcmCourier @Inject constructor(
    val fcmClient: FcmClient,
    val fcmSender: FcmSender,
    val fcmTokenStore: FcmTokenStore,
    private val fcmManifest: FcmTokenParser,
    moshi: BrimevioMoshi
) : Courier {
    /**
     * The name this courier goes by; FcmHandlerImpl reports acks and errors to PostOffice under
     * the same "fcm".
     */
    override val courierId = "fcm"

    /**
     * FCM takes 4096 bytes of upstream data; the rest is left for the parcel id, token and
     * instance id.
     */
    override val maxParcelSize = 3500

    override fun toString(): String = "FCM Courier"

    /**
     * Turns the parcel into a JSON-value map so that each field can become one data entry.
     */
    private val upstreamAdapter: JsonAdapter<UpstreamParcel> = moshi.adapter(UpstreamParcel::class.java)
    /**
     * Keeps null entries instead of dropping them when nested map and list values are written as
     * text.
     */
    private val objectAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java).serializeNulls()

    /**
     * Sends the parcel as one upstream message with the parcel id as its message id, and completes
     * when FCM reports it sent (errors when FCM reports a send error). The relay is watched before
     * the message goes out, so a quick report is not missed.
     */
    override fun sendParcel(parcel: UpstreamParcel): Completable {
        return safeSingleFromCallable {
            if (!fcmClient.isAvailable) throw ParcelSendException("FCM services have not been initialized")
            // Upstream messages are addressed to the sender id at fcm.googleapis.com.
            RemoteMessage.Builder("${fcmManifest.senderId}@fcm.googleapis.com").apply {
                setMessageId(parcel.parcelId)
                // The TTL is in seconds, so FCM keeps the message for at most 10 seconds.
                setTtl(10)
                // Each top-level parcel field is one data entry; maps and lists go as JSON text.
                (upstreamAdapter.toJsonValue(parcel) as Map<*, *>).forEach { data ->
                    val valueString = when (val value = data.value) {
                        is Map<*, *>, is List<*> -> objectAdapter.toJson(value)
                        else -> value.toString()
                    }
                    // For example, a list field ["a","b"] is sent as the text ["a","b"], and a
                    // string field as the string itself.
                    addData("${data.key}", valueString)
                }
            }.build()
        }.flatMapCompletable { message ->
            // Subscribed on the cpu thread as a whole, so the relay is listening before the send,
            // which MessageSendTask queues on that same thread, can be reported
            fcmSender.eventRelay
                .observeOn(cpuThread())
                .filter(MessageIdFilter(message))
                .take(1)
                .doOnNext(ExceptionRethrowConsumer)
                .ignoreElements()
                .doOnSubscribe(MessageSendTask(fcmSender, message))
                .subscribeOn(cpuThread())
        }
    }

    /**
     * FCM topic names have no "/topics/" prefix, so "/topics/news" and "news" are one topic.
     */
    override fun subscribeTopic(topic: String): Completable {
        // Returns an error Completable at once rather than throwing, so callers see the failure
        // when they subscribe.
        if (!fcmClient.isAvailable) {
            return Completable.error(FcmSubscriptionException("Cannot subscribe FCM to topic, FCM has not been initialized"))
        }
        // removePrefix drops only a leading "/topics/"; a name such as "a/topics/b" is kept whole.
        val subscription = TopicSubscription(topic.removePrefix("/topics/"))
        // The messaging lookup and the subscribe call both run on the io thread.
        return fcmClient.firebaseMessaging()
            .flatMapCompletable { Completable.create(TopicSubscribeCompletable(subscription, it)) }
            .subscribeOn(ioThread())
    }

    override fun unsubscribeTopic(topic: String): Completable {
        if (!fcmClient.isAvailable) {
            return Completable.error(FcmSubscriptionException("Cannot unsubscribe FCM from topic, FCM has not been initialized"))
        }
        val unsubscription = TopicUnsubscription(topic.removePrefix("/topics/"))
        return fcmClient.firebaseMessaging()
            .flatMapCompletable { Completable.create(TopicUnsubscribeCompletable(unsubscription, it)) }
            .subscribeOn(ioThread())
    }

    /**
     * Read from FcmTokenStore each time; not cached here.
     */
    override val registrationState: RegistrationState
        get() = fcmTokenStore.registrationState

    override fun observeRegistrationState(): Observable<RegistrationState> = fcmTokenStore.observeRegistrationState()

    override fun revalidateRegistrationState(): Single<RegistrationState> = fcmTokenStore.revalidateRegistrationState()

    /**
     * Marks the stored token as being synced, so onTokenSynced can tell whether it changed in the
     * meantime.
     */
    override fun onTokenSyncing() {
        fcmTokenStore.updateToken(REGISTRATION_SYNCING)
    }

    /**
     * Only a syncing token becomes synced; a token replaced during the sync stays unsynced.
     */
    override fun onTokenSynced() {
        // Any state other than REGISTRATION_SYNCING is left untouched and only logged.
        when (fcmTokenStore.registrationState) {
            REGISTRATION_SYNCING -> {
                Plog.trace("FCM", "Registration", "FCM token sync successful")
                fcmTokenStore.updateToken(REGISTRATION_SYNCED)
            }
            NOT_REGISTERED -> Plog.warn("FCM", "Registration", "FCM token sync was successful but no FCM token exists. The token was probably invalidated")
            NEW_REGISTRATION -> Plog.warn("FCM", "Registration", "FCM token sync was successful but new FCM token has been generated. Will need to register again")
            REGISTRATION_SYNCED -> Plog.warn("FCM", "Registration", "FCM token sync was successful but registration has already been performed")
            UNAVAILABLE -> Plog.warn("FCM", "Registration", "FCM token sync successful message received but FCM is unavailable.")
        }
    }

    /**
     * FCM adds nothing to registration data; the token and instance id go with each parcel through
     * getParcelData.
     */
    override fun getRegistrationData(): Single<Map<String, Any>> = Single.just(mapOf())

    /**
     * A token or instance id that cannot be had is sent as "".
     */
    override fun getParcelData(): Single<Map<String, Any>> {
        // Both lookups run together on the io thread, and a failed lookup becomes "" rather than
        // failing the whole Single; the map is delivered on the cpu thread.
        return fcmTokenStore.cachedToken().onErrorReturnItem("")
            .zipWith(fcmTokenStore.fetchInstanceId().onErrorReturnItem("")) { token, instanceId ->
                mapOf<String, Any>("token" to token, "instance_id" to instanceId)
            }
            .subscribeOn(ioThread())
            .observeOn(cpuThread())
    }

    override fun advertisingId(context: Context): Single<String> {
        // Errors while reading the advertising id are replaced by the AdvertisingIdErrorFallback
        // value instead of reaching the caller.
        return Single.create(AdvertisingIdSource(context))
            .onErrorReturn(AdvertisingIdErrorFallback.instance)
    }

    /**
     * Raised for topic calls made while FCM is unavailable.
     */
    class FcmSubscriptionException(message: String, cause: Throwable? = null) : Exception(message, cause)

    class TopicSubscription(val topic: String)

    class TopicUnsubscription(val topic: String)
}
