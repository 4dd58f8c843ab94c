/*
 * Builds the in-app messaging module in two phases. preInitialize creates the Dagger component
 * from the core and analytics sub-components, stores it in the lateinit field, registers the
 * component, public API and debug commands, and attaches activity lifecycle callbacks.
 * postInitialize reads that field, so it must run after preInitialize. It wires mailbox handlers
 * for cancel and display messages, then merges three event sources into one pipeline that asks the
 * builder to show each mapped message.
 */
package co.brimevio.plus.inappmessaging

import android.app.Application
import android.content.Context

import co.brimevio.plus.analytics.dagger.AnalyticsSubComponent
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.inappmessaging.component.DaggerInAppMessagingComponent
import co.brimevio.plus.inappmessaging.component.InAppMessagingComponent
import co.brimevio.plus.inappmessaging.handlers.CancelMessageHandler
import co.brimevio.plus.inappmessaging.handlers.ErrorLogHandler
import co.brimevio.plus.inappmessaging.handlers.PiamMessageHandler
import co.brimevio.plus.inappmessaging.messages.downstream.CancelPiamMessage
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioComponentInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.justDo

import io.reactivex.Completable
import io.reactivex.Flowable

class InAppMessagingInitializer : BrimevioComponentInitializer() {
    override fun preInitialize(context: Context) {
        Plog.trace("Initialization", "Initializing Brimevio InAppMessaging component")
        // Either lookup returning null stops initialization before anything is registered, so the
        // module is never left half set up.
        val core = BrimevioInternals.getComponent(CoreComponent::class.java)
                ?: throw ComponentNotAvailableException("core")
        val analyticsSubComponent = BrimevioInternals.getComponent(AnalyticsSubComponent::class.java)
                ?: throw ComponentNotAvailableException("analytics_sub")

        inAppMessagingComponent = DaggerInAppMessagingComponent(core, analyticsSubComponent)

        inAppMessagingComponent.apply {
            moshi().enhance(PiamMoshiConfigurator)

            BrimevioInternals.registerComponent("inappmessaging", InAppMessagingComponent::class.java, this)
            BrimevioInternals.registerApi("inappmessaging", BrimevioInAppMessaging::class.java, brimevioInAppMessaging())
            BrimevioInternals.registerDebugCommands(inAppDebugCommands())

            // Uses the component's own context, not the one passed to this method
            (this.context().applicationContext as Application).registerActivityLifecycleCallbacks(activityTracker())
        }

    }

    override fun postInitialize(context: Context): Completable {
        inAppMessagingComponent.apply {
            piamDispatcher().run {
                postOffice.mailBox(CancelPiamMessage.Parser(), CancelMessageHandler(this))
                // Display messages get an ErrorLogHandler in addition to their handler; cancel
                // messages above are registered with only one handler.
                postOffice.mailBox(PiamMessage.PiamMessageParser(40), PiamMessageHandler(this), ErrorLogHandler(this))
            }

            piamEventSources().run {
                // Actual engine work starts here
                val foregroundEvents = foregroundEventTrigger.flowable
                val eventsTriggered = analyticsEventsTrigger.flowable
                val triggeredByCode = programmaticEventsTrigger.flowable

                // merge interleaves the three streams as they emit, observeOn moves later steps
                // onto ioThread, and concatMap maps each event in arrival order, finishing one
                // event before starting the next.
                Flowable.merge(foregroundEvents, eventsTriggered, triggeredByCode)
                        .observeOn(ioThread())
                        .concatMap(PiamEventMapper(this))
                        .justDo("InAppMessaging") {
                            Plog.trace("InAppMessaging", "Builder try to show piam", "event" to it.displayCondition.event)
                            piamController().piamBuilder.showMessage(it)
                        }
            }

            // Completes at once, without waiting for any event or message.
            return Completable.complete()
        }
    }

    /**
     * Assigned only in preInitialize; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var inAppMessagingComponent: InAppMessagingComponent
}
