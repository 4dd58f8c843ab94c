/*
 * Waits for the core lifecycle's WorkManager initialization, then asks the log collector to
 * schedule its auto stop if the config reports log collection as not enabled. It is invoked as a
 * no-argument function.
 */
package co.brimevio.plus.logcollection.receiver

import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.logcollection.LogCollectionConfigUtils
import co.brimevio.plus.logcollection.dagger.LogCollectionComponent
import co.brimevio.plus.utils.rx.justDo

class WorkManagerWaitAction(private val component: LogCollectionComponent) : () -> Unit {
    override fun invoke() {
        // A missing core component throws here, before any waiting starts.
        val coreComponent = BrimevioInternals.getComponent(CoreComponent::class.java)
                ?: throw ComponentNotAvailableException("core")
        coreComponent.brimevioLifecycle().waitForWorkManagerInitialization()
                .justDo {
                    if (!LogCollectionConfigUtils.isEnabled(component.brimevioConfig)) {
                        component.logCollector.scheduleAutoStop()
                    }
                }
    }
}
