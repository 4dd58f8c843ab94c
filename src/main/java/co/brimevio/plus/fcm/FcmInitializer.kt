/*
 * Builds the FCM dependency component on top of the core component and wires its parts into the
 * core during pre-initialization. preInitialize throws ComponentNotAvailableException if no core
 * component is registered. Otherwise it creates the component, initializes its client and extends
 * the shared Moshi instance. It then registers one courier as both inbound and outbound, plus a
 * geo provider, and finally publishes the component, the public BrimevioFCM API and the debug
 * commands. postInitialize adds no further work.
 */
package co.brimevio.plus.fcm

import android.content.Context
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.fcm.component.FcmComponentImpl
import co.brimevio.plus.fcm.component.FcmModule
import co.brimevio.plus.fcm.component.BrimevioFcmComponent
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioComponentInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.utils.log.Plog
import dagger.internal.Preconditions
import io.reactivex.Completable

class FcmInitializer : BrimevioComponentInitializer() {
    /**
     * Set only by preInitialize, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fcmComponent: BrimevioFcmComponent

    override fun preInitialize(context: Context) {
        Plog.trace("FCM", "Initialization", "Initializing Brimevio fcm component")

        // Make sure the core component is available
        val coreComponent = BrimevioInternals.getComponent(CoreComponent::class.java)
            ?: throw ComponentNotAvailableException("core")

        // Create fcm component
        val checkedCoreComponent = Preconditions.checkNotNull(coreComponent)
        val fcmModule = FcmModule()
        Preconditions.checkBuilderRequirement(checkedCoreComponent, CoreComponent::class.java)
        // The client is initialized right after construction, before any registration below hands
        // the component's parts to the core.
        fcmComponent = FcmComponentImpl(fcmModule, checkedCoreComponent)

        // Run the initialization needed by the fcm component
        fcmComponent.getFcmClient().initialize()

        // Enhance the shared moshi instance
        coreComponent.moshi().enhance(MoshiAdapterRegistrar)

        Plog.trace("FCM", "Registering FCM to core")
        // Register inbound courier
        val fcmCourier = fcmComponent.getFcmCourier()
        // The same courier instance serves both directions and is registered with the lounge
        // twice.
        coreComponent.courierLounge().registerInboundCourier(fcmCourier)

        // Register outbound FCM messaging courier
        coreComponent.courierLounge().registerOutboundCourier(fcmCourier)

        // Register geo provider
        coreComponent.courierLounge().registerGeoProvider(fcmComponent.getGeoProvider())

        // Register component to core
        BrimevioInternals.registerComponent("fcm", BrimevioFcmComponent::class.java, fcmComponent)

        // Register public api
        BrimevioInternals.registerApi("fcm", BrimevioFCM::class.java, fcmComponent.getBrimevioFcm())

        // Register debug commands
        BrimevioInternals.registerDebugCommands(fcmComponent.getDebugCommands())
    }

    override fun postInitialize(context: Context): Completable {
        Plog.trace("FCM", "Post initializing fcm component")
        // Completes at once, so no startup step waits on FCM beyond preInitialize.
        return Completable.complete()
    }
}
