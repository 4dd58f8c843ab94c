/*
 * Exposes the log collection graph's collector, config, controller, prefs and manager to callers,
 * and also serves as a BrimevioComponent. Callers read shared objects through the accessor
 * methods, and hand externally created tasks to the inject methods.
 */
package co.brimevio.plus.logcollection.di

import co.brimevio.plus.internal.BrimevioComponent
import co.brimevio.plus.internal.BrimevioConfig
import co.brimevio.plus.logcollection.LogCollectionController
import co.brimevio.plus.logcollection.LogCollectionManager
import co.brimevio.plus.logcollection.LogCollector
import co.brimevio.plus.logcollection.storage2.LogCollectionPrefs
import co.brimevio.plus.logcollection.tasks.AutoStopTask
import co.brimevio.plus.logcollection.tasks.DbCleanerTask
import co.brimevio.plus.logcollection.tasks.LogSyncerTask
import dagger.Component

@Component(
    modules = [LogCollectionModule::class]
)
/**
 * Dagger builds this from LogCollectionModule. The tasks are created outside Dagger, so the inject
 * methods below fill in their fields.
 */
internal interface LogCollectionComponent: BrimevioComponent {
    fun logCollector(): LogCollector
    fun brimevioConfig(): BrimevioConfig
    fun logCollectionController(): LogCollectionController
    fun logCollectionPrefs(): LogCollectionPrefs
    fun logCollectionManager(): LogCollectionManager

    /**
     * A task must be passed to its inject method before it reads any injected field, or those
     * fields stay unset.
     */
    fun injectLogSyncer(syncerTask: LogSyncerTask)
    fun injectDbCleaner(task: DbCleanerTask)
    fun injectAutoStop(task: AutoStopTask)
}
