/*
 * Keeps the FCM token, installation id and registration state in persistent storage and fetches
 * them from Firebase on demand. Token and instance id fetches are handed to mapper objects that
 * hold this store. Registration state changes made through updateToken are persisted and then
 * pushed to a relay for observers. revalidateRegistrationState re-derives the state from Firebase
 * messaging.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.utils.BrimevioStorage
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

class FcmTokenStore @Inject constructor(
    private val fcmClient: FcmClient,
    brimevioStorage: BrimevioStorage
) {
    var token by brimevioStorage.storedString("fcm_token", "")
        internal set

    var fcmInstanceId by brimevioStorage.storedString("fcm_id", "")
        internal set

    var registrationState: RegistrationState by brimevioStorage.storedObject(
        "fcm_registration_state", RegistrationState.NOT_REGISTERED, RegistrationState::class.java
    )
        internal set

    private val registrationStateRelay = BehaviorRelay.create<RegistrationState>()

    /**
     * Returns the stored token when it is non-empty, and otherwise goes to Firebase through
     * fetchToken.
     */
    fun cachedToken(): Single<String> =
        if (token.isEmpty()) fetchToken() else Single.just(token)

    fun fetchToken(): Single<String> = fcmClient.firebaseMessaging().flatMap(MessagingTokenMapper(this))

    fun fetchInstanceId(): Single<String> {
        if (fcmInstanceId.isNotBlank()) return Single.just(fcmInstanceId)
        // Resolution order is the installations already cached on FcmClient, then the custom
        // provider, then the default FirebaseApp on the io scheduler. A provider result is cached
        // back onto FcmClient.
        val installationsSingle = fcmClient.firebaseInstallations?.let { Single.just(it) }
                ?: fcmClient.customFirebaseAppProvider?.provideFirebaseInstallations()?.let {
                    fcmClient.firebaseInstallations = it
                    Single.just(it)
                }
                ?: fcmClient.firebaseApp().flatMap(InstallationsFetcher).subscribeOn(ioThread())
        return installationsSingle.flatMap(InstanceIdMapper(this))
    }

    fun updateToken(registrationState: RegistrationState, token: String? = null) {
        // A null token leaves the stored token unchanged, and the state is persisted before it is
        // emitted.
        token?.also { this.token = it }
        this.registrationState = registrationState
        registrationStateRelay.accept(registrationState)
    }

    /**
     * Re-reads the registration state through Firebase messaging.
     * Stores and returns [RegistrationState.UNAVAILABLE] when Firebase is not available.
     */
    fun revalidateRegistrationState(): Single<RegistrationState> {
        return if (fcmClient.isAvailable) {
            fcmClient.firebaseMessaging()
                    .observeOn(cpuThread())
                    .subscribeOn(cpuThread())
                    .flatMap(RevalidateTokenMapper(this))
        } else {
            Plog.debug("FCM", "Firebase is unavailable", "State" to "UNAVAILABLE")
            registrationState = RegistrationState.UNAVAILABLE
            Single.just(RegistrationState.UNAVAILABLE)
        }
    }

    fun observeRegistrationState(): Observable<RegistrationState> {
        return Observable.defer {
            // Seeds the relay from storage on the first subscribe, so subscribers get the current
            // state even if updateToken never ran.
            if (!registrationStateRelay.hasValue()) {
                registrationStateRelay.accept(registrationState)
            }
            registrationStateRelay
        }
    }
}
