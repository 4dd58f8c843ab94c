/*
 * Builds the HMS dependency graph on top of the core component and plugs it into the SDK. Its
 * courier handles both inbound and outbound messages, and its tracker becomes the geo provider.
 * The component and the public API are registered under the name hms.
 */
package co.brimevio.plus.hms

import android.content.Context
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.hms.component.HmsComponent
import co.brimevio.plus.hms.component.HmsComponentImpl
import co.brimevio.plus.hms.component.HmsModule
import co.brimevio.plus.internal.BrimevioComponentInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.utils.log.Plog
import io.reactivex.Completable

/**
 * Sets up the hms component in preInitialize. The core component must already be registered, or
 * ComponentNotAvailableException is thrown before anything is built.
 */
class HmsInitializer : BrimevioComponentInitializer() {
    override fun preInitialize(context: Context) {
        Plog.trace("HMS", "Initialization", "Initializing Brimevio hms component")

        val coreComponent = BrimevioInternals.getComponent(CoreComponent::class.java)
            ?: throw ComponentNotAvailableException("core")
        // Each call builds a new graph with its own courier, tracker and API objects.
        val hmsComponent = HmsComponentImpl(HmsModule(), coreComponent)

        // The same courier instance is registered as both the inbound and the outbound courier.
        val hmsCourier = hmsComponent.getHmsCourier()
        coreComponent.courierLounge().registerInboundCourier(hmsCourier)
        coreComponent.courierLounge().registerOutboundCourier(hmsCourier)
        // The tracker is built with the same GeofenceManager instance the component hands out.
        coreComponent.courierLounge().registerGeoProvider(hmsComponent.getHmsTracker())

        BrimevioInternals.registerComponent("hms", HmsComponent::class.java, hmsComponent)
        BrimevioInternals.registerApi("hms", BrimevioHMS::class.java, hmsComponent.getBrimevioHms())
    }

    /**
     * Nothing is left to do after setup, so it only logs and completes at once.
     */
    override fun postInitialize(context: Context): Completable {
        Plog.trace("HMS", "Post initializing hms component")
        return Completable.complete()
    }
}
