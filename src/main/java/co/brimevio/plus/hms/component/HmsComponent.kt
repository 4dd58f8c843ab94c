/*
 * Declares the Dagger graph for the HMS classes, built from HmsModule plus the bindings
 * CoreComponent exposes. Its getters and the hmsDispatcher property are how other code obtains
 * these objects.
 */
package co.brimevio.plus.hms.component

import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.hms.HmsCourier
import co.brimevio.plus.hms.HmsGeoProvider
import co.brimevio.plus.hms.HmsPushHandler
import co.brimevio.plus.hms.BrimevioHMS
import co.brimevio.plus.hms.geofencing.GeofenceManager
import co.brimevio.plus.internal.BrimevioComponent
import dagger.Component

@Component(dependencies = [CoreComponent::class], modules = [HmsModule::class])
interface HmsComponent: BrimevioComponent {
    fun getBrimevioHms(): BrimevioHMS
    fun getHmsTracker(): HmsGeoProvider
    fun getGeofenceManager(): GeofenceManager
    fun getHmsCourier(): HmsCourier
    val hmsDispatcher: HmsPushHandler
}
