/*
 * Decides which Firebase app and FirebaseMessaging the FCM part uses, and whether FCM can be used
 * at all. initialize() must run first: it parses the token and stores the own app, which the other
 * methods fall back to. A custom provider set later still takes priority over that app, because
 * currentApp(), firebaseApp() and firebaseMessaging() look it up on every call.
 */
package co.brimevio.plus.fcm

import android.content.Context
import co.brimevio.plus.internal.BrimevioConfig
import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.utils.HttpUtils
import co.brimevio.plus.utils.log.Plog
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Single
import javax.inject.Inject

/**
 * Holds the Firebase app the FCM part works with: the app's own instances when it provides them,
 * else the default app (brimevio_use_default_firebase) or one made from the brimevio_token.
 */
class FcmClient @Inject constructor(
    val context: Context,
    private val fcmTokenParser: FcmTokenParser,
    brimevioConfig: BrimevioConfig,
    httpUtils: HttpUtils,
    moshi: BrimevioMoshi
) {
    /**
     * When set, its FirebaseMessaging and its FirebaseApp are each preferred over the own app,
     * checked separately.
     */
    var customFirebaseAppProvider: FirebaseAppProvider? = null
    var firebaseInstallations: FirebaseInstallations? = null

    private var ownFirebaseApp: FirebaseApp? = null

    /**
     * Parses the brimevio_token (a malformed one throws BrimevioManifestException) and sets up the
     * Firebase app. A Firebase app that cannot be set up only leaves FCM unavailable.
     */
    fun initialize() {
        // Must come first, because useDefaultFirebase, senderId, appId and apiKey come from the
        // parsed token.
        fcmTokenParser.parseToken()
        ownFirebaseApp = try {
            if (fcmTokenParser.useDefaultFirebase) {
                FirebaseApp.getInstance()
            } else {
                try {
                    // An app named Brimevio from an earlier call is reused. getInstance throws
                    // IllegalStateException when no such app exists, and Firebase refuses a second
                    // app with the same name.
                    FirebaseApp.getInstance(FIREBASE_APP_NAME)
                } catch (e: IllegalStateException) {
                    val options = FirebaseOptions.Builder()
                        .setGcmSenderId(fcmTokenParser.senderId)
                        .setApplicationId(fcmTokenParser.appId)
                        .setApiKey(fcmTokenParser.apiKey)
                        .build()
                    FirebaseApp.initializeApp(context, options, FIREBASE_APP_NAME)
                }
            }
        } catch (e: Exception) {
            // Any failure, including a missing default app, leaves ownFirebaseApp null.
            // isAvailable is then false unless a custom provider supplies messaging or an app.
            Plog.error("FCM", "Initialization", "Firebase could not be initialized, FCM is unavailable", e)
            null
        }
    }

    /**
     * Also requires Google Play services on the device.
     */
    val isAvailable: Boolean
        get() = GmsAvailabilityChecker.isGmsAvailable(context) &&
                (customFirebaseAppProvider?.provideFirebaseMessaging() != null || currentApp() != null)

    private fun currentApp(): FirebaseApp? = customFirebaseAppProvider?.provideFirebaseApp() ?: ownFirebaseApp

    /**
     * Deferred, so the app is looked up at subscription, not when the Single is built.
     */
    fun firebaseApp(): Single<FirebaseApp> = Single.defer {
        currentApp()?.let { Single.just(it) }
            ?: Single.error(FirebaseNotInitializedException("FirebaseApp has not been initialized", null))
    }

    fun firebaseMessaging(): Single<FirebaseMessaging> = Single.defer {
        customFirebaseAppProvider?.provideFirebaseMessaging()?.let { Single.just(it) }
            ?: firebaseApp().map { it.get(FirebaseMessaging::class.java) }
    }

    companion object {
        private const val FIREBASE_APP_NAME = "Brimevio"
    }
}
