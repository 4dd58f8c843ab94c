/*
 * Lets the host app supply its own Firebase instances. When installations come back null,
 * FcmTokenStore falls back to the default app.
 */
package co.brimevio.plus.fcm

import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging

interface FirebaseAppProvider {
    fun provideFirebaseApp(): FirebaseApp?
    fun provideFirebaseMessaging(): FirebaseMessaging?
    fun provideFirebaseInstallations(): FirebaseInstallations?
}
