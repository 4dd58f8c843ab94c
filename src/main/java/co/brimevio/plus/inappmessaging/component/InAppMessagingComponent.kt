/*
 * Declares the Dagger component for in-app messaging, which builds its graph from
 * InAppMessagingModule plus objects exposed by CoreComponent and AnalyticsSubComponent. Provision
 * methods hand out graph objects such as the controller, dispatcher and Moshi wrapper. The inject
 * overloads fill fields on four view types that are created outside Dagger, so a view must be
 * passed to its inject method before it uses those fields.
 */
package co.brimevio.plus.inappmessaging.component

import android.content.Context
import co.brimevio.plus.analytics.dagger.AnalyticsSubComponent
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.inappmessaging.InAppDebugCommands
import co.brimevio.plus.inappmessaging.PiamController
import co.brimevio.plus.inappmessaging.PiamEventSources
import co.brimevio.plus.inappmessaging.BrimevioInAppMessaging
import co.brimevio.plus.inappmessaging.display.BannerView
import co.brimevio.plus.inappmessaging.display.FullScreenView
import co.brimevio.plus.inappmessaging.display.InAppMessageView
import co.brimevio.plus.inappmessaging.display.InAppPopup2
import co.brimevio.plus.inappmessaging.factories.ActivityTracker
import co.brimevio.plus.inappmessaging.handlers.PiamDispatcher
import co.brimevio.plus.internal.BrimevioComponent
import co.brimevio.plus.internal.BrimevioMoshi
import dagger.Component

/**
 * Both dependency components must be supplied when building this component.
 */
@Component(
        modules = [InAppMessagingModule::class],
        dependencies = [CoreComponent::class, AnalyticsSubComponent::class]
)
interface InAppMessagingComponent : BrimevioComponent {
    fun context(): Context
    fun moshi(): BrimevioMoshi
    fun brimevioInAppMessaging(): BrimevioInAppMessaging
    fun piamController(): PiamController
    fun activityTracker(): ActivityTracker
    fun inAppDebugCommands(): InAppDebugCommands
    fun piamDispatcher(): PiamDispatcher
    fun piamEventSources(): PiamEventSources
    /**
     * Members injection for views constructed elsewhere: Dagger sets their injectable fields in
     * place and returns nothing.
     */
    fun inject(inAppPopup: InAppPopup2)
    fun inject(inAppMessageView: InAppMessageView)
    fun inject(bannerView: BannerView)
    fun inject(fullScreenView: FullScreenView)
}
