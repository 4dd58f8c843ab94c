/*
 * Sets up log collection in two steps. preInitialize needs the core component already registered;
 * it builds the log collection component from it and registers that. postInitialize reads the
 * stored component, so it must run after preInitialize. When collection is on, postInitialize
 * starts the collector's sync and returns a Completable that enqueues the cleaner once WorkManager
 * has started.
 */
package co.brimevio.plus.logcollection

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.internal.BrimevioComponentInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.logcollection.di.LogCollectionComponent
import co.brimevio.plus.logcollection.di.LogCollectionComponentImpl
import co.brimevio.plus.logcollection.di.LogCollectionModule
import co.brimevio.plus.logcollection.lifecycle.WorkManagerStartAction
import co.brimevio.plus.logcollection.tasks.DbCleanerTask
import co.brimevio.plus.utils.log.Plog
import io.reactivex.Completable

/**
 * Builds and registers the log collection component. Collection starts only when the manifest
 * enables it (brimevio_log_collection_enabled) or the config forces it.
 */
class LogCollectionInitializer : BrimevioComponentInitializer() {
    /**
     * Set only in preInitialize; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var logCollectionComponent: LogCollectionComponent

    override fun preInitialize(context: Context) {
        val coreComponent = BrimevioInternals.getComponent(CoreComponent::class.java)
            ?: throw ComponentNotAvailableException("core")

        logCollectionComponent = LogCollectionComponentImpl(LogCollectionModule(context), coreComponent)
        BrimevioInternals.registerComponent("log_collection", LogCollectionComponent::class.java, logCollectionComponent)
    }

    /**
     * Adds the collector to Plog with its throttled sync, schedules the auto-stop and, once
     * WorkManager is ready, one run of the database cleaner.
     */
    override fun postInitialize(context: Context): Completable {
        val component = logCollectionComponent
        // Either switch turns collection on. With both off, nothing is started and the returned
        // Completable finishes at once.
        if (!component.logCollectionManager().enabled && !component.brimevioConfig().logCollectionForceEnabled) {
            Plog.trace("Lagg", "Log collection is not enabled")
            return Completable.complete()
        }
        val coreComponent = BrimevioInternals.getComponent(CoreComponent::class.java)
            ?: throw ComponentNotAvailableException("core")

        component.logCollector().startThrottledSync()
        WorkManagerStartAction(component)()
        // KEEP leaves an already queued or running cleaner with this name in place and drops the
        // new request, so repeated starts never run two cleaners at once.
        return coreComponent.brimevioLifecycle().waitForWorkManagerInitialization()
            .andThen(Completable.fromAction {
                WorkManager.getInstance(context).enqueueUniqueWork(
                    "brimevio_log_db_cleaner_task", ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequest.Builder(DbCleanerTask::class.java).build())
            })
    }
}
