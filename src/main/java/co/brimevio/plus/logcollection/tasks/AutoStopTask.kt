/*
 * Worker that ends log collection. It resolves the log collection component, detaches the log
 * collector from Plog so it no longer receives log output, cancels all work tagged lagg_task and
 * reports success.
 */
package co.brimevio.plus.logcollection.tasks

import android.content.Context

import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.logcollection.di.LogCollectionComponent
import co.brimevio.plus.utils.log.Plog

import io.reactivex.Single

class AutoStopTask(
    val context: Context,
    workerParameters: WorkerParameters
) : RxWorker(context, workerParameters) {

    override fun createWork(): Single<Result> {
        // A missing component throws here rather than returning a failure Result.
        val comp = BrimevioInternals.getComponent(LogCollectionComponent::class.java) ?: throw ComponentNotAvailableException("log_collection")
        comp.injectAutoStop(this)

        val logCollector = comp.logCollector()

        // A failed handler removal is only logged, so cancellation still runs and the worker still
        // succeeds.
        try {
            Plog.removeHandler(logCollector)
        } catch (e: Exception) {
            Plog.warn("Lagg", "Failed removing log handler")
        }

        WorkManager.getInstance(context).cancelAllWorkByTag("lagg_task")

        return Single.just(Result.success())
    }
}
