/*
 * Runs as a WorkManager RxWorker that detaches the log collector from Plog, cancels all work
 * tagged "lagg_task" and then reports success. It looks up the log collection component itself, so
 * it throws if that component is not registered.
 */
package co.brimevio.plus.logcollection.tasks

import android.content.Context

import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.logcollection.dagger.LogCollectionComponent
import co.brimevio.plus.utils.log.Plog

import io.reactivex.Single

class AutoStopTask(private val context: Context, workerParameters: WorkerParameters)
    : RxWorker(context, workerParameters) {

    override fun createWork(): Single<Result> {
        val component = BrimevioInternals.getComponent(LogCollectionComponent::class.java)
                ?: throw ComponentNotAvailableException("log_collection")
        component.injectAutoStopTask(this)

        val logHandler = component.logCollector
        // If removing the handler fails, the failure is only logged, and cancellation and success
        // still follow.
        try {

            Plog.removeHandler(logHandler)
        } catch (e: Exception) {
            Plog.warn("Lagg", "Failed removing log handler")
        }

        // This call uses the stored context, which is why the constructor keeps it as a property.
        WorkManager.getInstance(context).cancelAllWorkByTag("lagg_task")
        return Single.just(Result.success())
    }
}
