/*
 * Carries the Courier contract over HMS push messaging, relying on HmsServiceManager for
 * availability, HmsMessageRouter for upstream sends and results, and HmsTokenStore for token and
 * registration state. Upstream parcels are flattened into string data on a RemoteMessage and
 * counted done only once a matching event comes back through the router's relay. Topic calls wrap
 * the HMS subscribe and unsubscribe tasks in Completables run on the io thread. Registration state
 * is passed straight through to the token store, and the only state this class writes there is the
 * SYNCING and SYNCED transitions around token sync.
 */
package co.brimevio.plus.hms

import android.content.Context
import co.brimevio.plus.hms.advertising.OaidErrorHandler
import co.brimevio.plus.hms.advertising.OaidSubscriber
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
import com.huawei.hms.push.RemoteMessage
import com.squareup.moshi.JsonAdapter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class HmsCourier @Inject constructor(
        val hmsServiceManager: HmsServiceManager,
        val router: HmsMessageRouter,
        val hmsTokenStore: HmsTokenStore,
        appIdProvider: HmsAppIdProvider,
        moshi: BrimevioMoshi
) : Courier {
    // Constants
    override val courierId = "hms"
    override val maxParcelSize = 650

    override fun toString(): String {
        return "HMS Courier"
    }

    // Adapters
    private val upstreamAdapter: JsonAdapter<UpstreamParcel> = moshi.adapter(UpstreamParcel::class.java)
    /**
     * serializeNulls keeps null entries inside nested maps and lists, so a nested value such as
     * {"k":null} is sent as that JSON text instead of dropping the key.
     */
    private val objectAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java).serializeNulls()

    // Upstream
    override fun sendParcel(parcel: UpstreamParcel): Completable {
        // The availability check runs when the Single is subscribed, not when sendParcel is
        // called, so a Completable built before HMS is ready still fails once subscribed if HMS is
        // still down.
        return safeSingleFromCallable {
            if (hmsServiceManager.isHmsAvailable) {
                val builder = RemoteMessage.Builder("push.hcm.upstream").apply {
                    setMessageId(parcel.parcelId)
                    setTtl(10)
                    // HMS data values must be strings, so each top-level field of the parcel's
                    // JSON tree is flattened: nested maps and lists are encoded back into JSON
                    // text, and other values use toString. For example, a field "data" holding
                    // {"k":"v"} becomes addData("data", "{\"k\":\"v\"}"), while a plain string
                    // field keeps its text.
                    val parcelJson = upstreamAdapter.toJsonValue(parcel) as Map<*, *>
                    parcelJson.forEach { data ->

                        val valueString = when (val value = data.value) {
                            is Map<*, *> -> objectAdapter.toJson(value)
                            is List<*> -> objectAdapter.toJson(value)
                            else -> value.toString()
                        }
                        addData("${data.key}", valueString)
                    }
                }
                builder.build()
            } else {
                // A throw here fails the Single, so flatMapCompletable never runs, no relay
                // subscription is made and nothing is handed to the router.
                throw ParcelSendException("HMS services have not been initialized")
            }
        }.flatMapCompletable { message ->
            router.eventRelay
                    .subscribeOn(cpuThread())
                    .observeOn(cpuThread())
                    .filter(MessageIdPredicate(message))
                    .take(1)
                    .doOnNext(ErrorRethrowConsumer)
                    .ignoreElements()
                    .doOnSubscribe(HmsSendConsumer(router, message))
        }
    }

    // Topics
    override fun subscribeTopic(topic: String): Completable {
        // Availability is checked eagerly when the method is called; when HMS is down the caller
        // gets an already-failed Completable and the io-thread work never starts.
        if (!hmsServiceManager.isHmsAvailable) {
            return Completable.error(HmsSubscriptionException("Cannot subscribe HMS to topic, HMS has not been initialized"))
        }

        // Topic names may arrive with the "/topics/" prefix, which is removed before the call to
        // HMS, so "/topics/news" becomes "news" while "news" stays unchanged.
        val formattedTopic = if (topic.startsWith("/topics/")) {
            topic.removePrefix("/topics/")
        } else topic

        // Both a missing messaging instance and a null task fail the Completable with the same
        // message; otherwise SubscribeCompleteListener completes it or fails it with the task's
        // exception.
        return Completable.create { emitter ->
            hmsServiceManager.getHmsMessaging()?.let {
                val task = it.subscribe(formattedTopic)
                task?.addOnCompleteListener(SubscribeCompleteListener(emitter))
                        ?: emitter.onError(HmsSubscriptionException("Subscribing HMS to topic failed. HMS is not available"))
            } ?: emitter.onError(HmsSubscriptionException("Subscribing HMS to topic failed. HMS is not available"))
        }.subscribeOn(ioThread()).doOnSubscribe(SubscribeLogConsumer(formattedTopic))
    }

    override fun unsubscribeTopic(topic: String): Completable {
        if (!hmsServiceManager.isHmsAvailable) {
            return Completable.error(HmsSubscriptionException("Cannot unsubscribe HMS from topic, HMS has not been initialized"))
        }

        val formattedTopic = if (topic.startsWith("/topics/")) {
            topic.removePrefix("/topics/")
        } else topic

        // Same flow as subscribeTopic, using UnsubscribeCompleteListener and an unsubscribe log
        // line at subscription.
        return Completable.create { emitter ->
            hmsServiceManager.getHmsMessaging()?.let {
                val task = it.unsubscribe(formattedTopic)
                task?.addOnCompleteListener(UnsubscribeCompleteListener(emitter))
                        ?: emitter.onError(HmsSubscriptionException("Unsubscribing Hms from topic failed. Hms is not available"))
            } ?: emitter.onError(HmsSubscriptionException("Unsubscribing Hms from topic failed. Hms is not available"))
        }.subscribeOn(ioThread()).doOnSubscribe(UnsubscribeLogConsumer(formattedTopic))
    }

    // Registration state
    override val registrationState: RegistrationState
        get() = hmsTokenStore.registrationState

    override fun observeRegistrationState(): Observable<RegistrationState> {
        return hmsTokenStore.observeRegistrationState()
    }

    override fun revalidateRegistrationState(): Single<RegistrationState> {
        return hmsTokenStore.revalidateRegistrationState()
    }

    // Token sync
    override fun onTokenSyncing() {
        hmsTokenStore.updateToken(REGISTRATION_SYNCING)
    }

    override fun onTokenSynced() {
        // Only REGISTRATION_SYNCING moves to REGISTRATION_SYNCED; in every other state a sync
        // result is out of step with the store, so it is logged as a warning and the state is left
        // unchanged.
        when (hmsTokenStore.registrationState) {
            REGISTRATION_SYNCING -> {
                Plog.trace("HMS", "Registration", "HMS token sync successful")
                hmsTokenStore.updateToken(REGISTRATION_SYNCED)
            }
            NOT_REGISTERED -> Plog.warn("HMS", "Registration", "HMS token sync was successful but no HMS token exists. The token was probably invalidated")
            NEW_REGISTRATION -> Plog.warn("HMS", "Registration", "HMS token sync was successful but new HMS token has been generated. Will need to register again")
            REGISTRATION_SYNCED -> Plog.warn("HMS", "Registration", "HMS token sync was successful but registration has already been performed")
            UNAVAILABLE -> Plog.warn("HMS", "Registration", "HMS token sync successful message received but HMS is unavailable.")
        }
    }

    override fun getRegistrationData(): Single<Map<String, Any>> {
        // HMS adds no registration fields of its own.
        return Single.just(mapOf())
    }

    override fun getParcelData(): Single<Map<String, Any>> {
        // A failed token lookup turns into an empty string, so the map always has a "token" key
        // and the Single does not fail on token errors. getInstanceId runs inside map after
        // observeOn, which puts it on the cpu thread and not the io thread.
        return hmsTokenStore.cachedToken()
                .onErrorReturn(EmptyStringOnError.instance)
                .subscribeOn(ioThread())
                .observeOn(cpuThread())
                .map {
                    mapOf(
                            "token" to it,
                            "instance_id" to hmsTokenStore.getInstanceId()
                    )
                }
    }

    override fun advertisingId(context: Context): Single<String> {
        // Failures while reading the OAID are swapped for OaidErrorHandler's fallback value, so
        // callers do not get an error from this Single.
        return Single.create(OaidSubscriber(context))
                .onErrorReturn(OaidErrorHandler.instance)
    }

    /**
     * Raised for topic failures, both here and by the subscribe and unsubscribe complete
     * listeners.
     */
    class HmsSubscriptionException(message: String, cause: Throwable? = null)
        : Exception(message, cause)
}
