/*
 * Dagger component whose only module supplies the Context, so a ContextModule instance must be
 * given when building it. It exposes getters for configuration and log-collection objects, and
 * member-injection methods for three task classes.
 */
package co.brimevio.plus.logcollection.dagger

import co.brimevio.plus.internal.BrimevioComponent
import co.brimevio.plus.internal.BrimevioConfig
import co.brimevio.plus.logcollection.LogCollectionEndpoint
import co.brimevio.plus.logcollection.LogCollectionHandler
import co.brimevio.plus.logcollection.LogCollectionManifest
import co.brimevio.plus.logcollection.storage.LogCollectionPreferences
import co.brimevio.plus.logcollection.tasks.AutoStopTask
import co.brimevio.plus.logcollection.tasks.DbCleanerTask
import co.brimevio.plus.logcollection.tasks.LogSyncerTask
import dagger.Component

@Component (modules = [ContextModule::class])
interface LogCollectionComponent : BrimevioComponent {
    fun getBrimevioConfig(): BrimevioConfig
    fun getLogCollectionConfig(): LogCollectionEndpoint

    fun getLogCollector(): LogCollectionHandler
    fun getLogStorage(): LogCollectionPreferences
    fun getLogCollectionManager(): LogCollectionManifest

    // Each inject method fills the @Inject members of a task object that already exists; those
    // members stay unset until it is called.
    fun injectLogSyncerTask(task: LogSyncerTask)
    fun injectDbCleanerTask(task: DbCleanerTask)
    fun injectAutoStopTask(task: AutoStopTask)
}
