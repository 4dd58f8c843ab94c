/*
 * Fetches HMS push tokens through HmsServiceManager with the app id from the AGConnect config, and
 * decides whether a received token means a new registration. revalidateRegistrationState is the
 * main path: it compares the fetched token with the stored one and calls updateToken, which writes
 * storage before notifying the relay. observeRegistrationState seeds the relay lazily from
 * storage, so subscribers get the stored state even before any update.
 */
package co.brimevio.plus.hms

import android.content.Context
import co.brimevio.plus.internal.BrimevioException
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.utils.BrimevioStorage
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.BehaviorRelay
import com.huawei.agconnect.config.AGConnectServicesConfig
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import javax.inject.Inject

/**
 * Persists the HMS token, registration state and instance id in BrimevioStorage, and publishes state
 * changes through a relay.
 */
class HmsTokenStore @Inject constructor(private val context: Context,
                                        private val hmsServiceManager: HmsServiceManager,
                                        brimevioStorage: BrimevioStorage) {

    /**
     * An empty string means no token is stored; cachedToken and revalidateRegistrationState both
     * depend on that.
     */
    var token by brimevioStorage.storedString(default = "", key = "hms_token")
        private set

    var registrationState by brimevioStorage.storedObject(
            default = RegistrationState.NOT_REGISTERED,
            key = "hms_registration_state"
    )
        private set

    private val registrationStateRelay: BehaviorRelay<RegistrationState> = BehaviorRelay.create()

    private var hmsInstanceId by brimevioStorage.storedString(
            default = "", key = "hms_id")

    /**
     * A null token keeps the stored token and changes only the state; storage is written before
     * the relay emits, so observers reading registrationState see the new value.
     */
    fun updateToken(registrationState: RegistrationState, token: String? = null) {
        token?.let { this.token = it }
        this.registrationState = registrationState
        registrationStateRelay.accept(registrationState)
    }

    /**
     * While the cached id is blank, each call asks HmsServiceManager again, and only a non-blank
     * id is persisted, so this can return an empty string.
     */
    fun getInstanceId(): String {
        if (hmsInstanceId.isNotBlank()) {
            return hmsInstanceId
        }

        hmsServiceManager.getHmsInstanceId()?.id?.let {
            if (it.isNotBlank()) {
                hmsInstanceId = it
            }
        }

        return hmsInstanceId
    }

    fun cachedToken(): Single<String> {
        // Returns the stored token without a service call when it is non-empty; otherwise it
        // fetches, which also stores the new token.
        return if (token.length > 0) Single.just(token) else fetchToken()
    }

    fun fetchToken(): Single<String> {
        // The work runs on whichever scheduler subscribes. A missing HmsInstanceId fails with
        // BrimevioException, and tryOnError drops the error if the subscriber is already disposed.
        return Single.create<String> { emitter ->

            // Try to fetch a new token from server
            try {
                val tokenScope = "HCM"
                val appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                // Create a new token for your application.
                val token = hmsServiceManager.getHmsInstanceId()?.getToken(appId, tokenScope)
                token?.let {
                    // Only the token is stored here; the registration state and relay are left
                    // untouched, unlike in revalidateRegistrationState.
                    this.token = token
                    emitter.onSuccess(token)
                    return@create
                }
                emitter.tryOnError(BrimevioException("HmsInstanceId is not available"))
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
    }

    fun revalidateRegistrationState(): Single<RegistrationState> {
        // When HMS is unavailable, the state is stored and emitted at once without contacting the
        // service, and the stored token is kept.
        if (!hmsServiceManager.isHmsAvailable) {
            Plog.debug("HMS",
                    "Hms is unavailable",
                    "State" to "UNAVAILABLE")

            updateToken(RegistrationState.UNAVAILABLE)
            return Single.just(RegistrationState.UNAVAILABLE)
        }
        return Single.create<RegistrationState> { emitter ->
            try {
                val tokenScope = "HCM"
                val appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                // Create a new token for your application.
                val receivedToken = hmsServiceManager.getHmsInstanceId()?.getToken(appId, tokenScope)

                // A null or empty token fails with HmsTokenException and leaves the stored token
                // and state unchanged.
                if (receivedToken.isNullOrEmpty()) {
                    emitter.tryOnError(HmsTokenException("Received Hms token was empty", null))
                    return@create
                }

                // There are three outcomes: no stored token gives NEW_REGISTRATION; a different
                // token replaces the stored one and also gives NEW_REGISTRATION; an identical
                // token returns the stored state without emitting on the relay.
                if (token.isBlank()) {
                    Plog.info
                            .message("HMS token obtained")
                            .withTag("HMS") // DON'T CHANGE
                            .withData("Token", receivedToken)
                            .useLogCatLevel(LogLevel.DEBUG)
                            .log()

                    updateToken(RegistrationState.NEW_REGISTRATION, receivedToken)
                    emitter.onSuccess(RegistrationState.NEW_REGISTRATION)

                } else if (receivedToken != token) {
                    Plog.warn("HMS",
                            "The saved HMS token has been invalidated, using new token",
                            "Old Token" to token,
                            "New Token" to receivedToken)

                    updateToken(RegistrationState.NEW_REGISTRATION, receivedToken)
                    emitter.onSuccess(RegistrationState.NEW_REGISTRATION)
                } else {
                    Plog.debug("HMS", "Token state unchanged")
                    emitter.onSuccess(registrationState)
                }

            } catch (e: Exception) {
                // Only an IOException whose message is exactly SERVICE_NOT_AVAILABLE resolves to
                // the stored state; every other exception becomes an HmsTokenException error.
                if (e is IOException && e.message == "SERVICE_NOT_AVAILABLE") {
                    // If this error occurs, there might be a network problem or HMS may not be available at the moment.
                    emitter.onSuccess(registrationState)
                } else {
                    emitter.tryOnError(HmsTokenException("Request for Hms InstanceId and Token failed", e))
                }
            }
        }
    }

    fun observeRegistrationState(): Observable<RegistrationState> {
        return Observable.defer {
            // Because the seeding is inside defer, each subscription checks the relay, and the
            // stored state is read only until the relay holds a value.
            if (!registrationStateRelay.hasValue()) {
                registrationStateRelay.accept(registrationState)
            }
            registrationStateRelay
        }
    }
}
