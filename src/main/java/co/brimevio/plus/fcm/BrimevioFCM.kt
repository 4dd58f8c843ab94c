/*
 * Fronts FCM token access for the SDK. One getToken fetches a fresh token through FcmTokenStore,
 * and the other reads the stored value. A custom Firebase provider can also be handed to
 * FcmClient.
 */
package co.brimevio.plus.fcm

import android.annotation.SuppressLint
import co.brimevio.plus.Brimevio
import co.brimevio.plus.internal.BrimevioServiceApi
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.internal.uiThread
import javax.inject.Inject

class BrimevioFCM @Inject constructor(
    private val fcmHandlerImpl: FcmHandlerImpl,
    private val fcmTokenStore: FcmTokenStore,
    private val fcmClient: FcmClient) : BrimevioServiceApi {

    val fcmHandler: FcmHandler
        get() = fcmHandlerImpl

    @SuppressLint("CheckResult")
    fun getToken(callback: Brimevio.DataCallback) {
        // The fetch runs on the cpu scheduler and is delivered on the UI thread. Errors go to
        // TokenErrorConsumer, never to the callback.
        fcmTokenStore.fetchToken()
            .subscribeOn(cpuThread())
            .observeOn(uiThread())
            .subscribe(TokenCallbackConsumer(callback), TokenErrorConsumer)
    }

    fun getToken() = fcmTokenStore.token

    fun provideCustomFirebaseInstances(firebaseAppProvider: FirebaseAppProvider) {
        fcmClient.customFirebaseAppProvider = firebaseAppProvider
    }
}
