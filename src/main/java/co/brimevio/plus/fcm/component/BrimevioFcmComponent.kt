package co.brimevio.plus.fcm.component

import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.fcm.FcmClient
import co.brimevio.plus.fcm.FcmCourier
import co.brimevio.plus.fcm.FcmDebugCommands
import co.brimevio.plus.fcm.FcmHandlerImpl
import co.brimevio.plus.fcm.FcmTokenParser
import co.brimevio.plus.fcm.GoogleGeoProvider
import co.brimevio.plus.fcm.BrimevioFCM
import co.brimevio.plus.fcm.geofencing.GeofenceManager
import co.brimevio.plus.internal.BrimevioComponent
import dagger.Component

/**
 * Dagger graph for the FCM module, built on CoreComponent's shared bindings. The receiver looks it
 * up through BrimevioInternals to reach the geofence manager.
 */
@Component(dependencies = [(CoreComponent::class)], modules = [FcmModule::class])
interface BrimevioFcmComponent : BrimevioComponent {
    fun getBrimevioFcm(): BrimevioFCM
    fun getDebugCommands(): FcmDebugCommands
    fun getGeoProvider(): GoogleGeoProvider
    fun getGeofenceManager(): GeofenceManager
    fun getFcmCourier(): FcmCourier
    fun getFcmHandler(): FcmHandlerImpl
    fun getTokenParser(): FcmTokenParser
    fun getFcmClient(): FcmClient
}
