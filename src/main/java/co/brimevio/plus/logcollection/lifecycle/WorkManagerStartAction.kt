/*
 * Schedules the log collector's auto-stop once the core component's lifecycle reports WorkManager
 * initialized, unless the configuration forces log collection on.
 */
package co.brimevio.plus.logcollection.lifecycle

import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.logcollection.logCollectionForceEnabled
import co.brimevio.plus.logcollection.di.LogCollectionComponent
import co.brimevio.plus.utils.rx.justDo

internal class WorkManagerStartAction(private val component: LogCollectionComponent) : () -> Unit {
    override fun invoke() {
        // Fails fast when the core component is not registered. The log collection component comes
        // from the constructor instead.
        val coreComp = BrimevioInternals.getComponent(CoreComponent::class.java)
                ?: throw ComponentNotAvailableException("core")

        // Auto-stop can only be scheduled once WorkManager is ready, and is skipped when collection is forced on
        coreComp.brimevioLifecycle().waitForWorkManagerInitialization().justDo {
            if (!component.brimevioConfig().logCollectionForceEnabled) {
                component.logCollector().scheduleAutoStop()
            }
        }
    }
}
