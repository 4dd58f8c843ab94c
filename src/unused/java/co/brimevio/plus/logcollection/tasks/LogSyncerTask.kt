/*
 * Runs as a WorkManager RxWorker that calls syncNewLogs(200) on LogCollectionHandler. Any error
 * leads to a retry, up to a fixed attempt limit. Each run injects the handler from the log
 * collection component before syncing.
 */
package co.brimevio.plus.logcollection.tasks

import android.content.Context

import androidx.work.RxWorker
import androidx.work.WorkerParameters

import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.logcollection.LogCollectionHandler
import co.brimevio.plus.logcollection.dagger.LogCollectionComponent

import io.reactivex.Single
import io.reactivex.SingleSource

import javax.inject.Inject

class LogSyncerTask(context: Context, workerParameters: WorkerParameters) :
        RxWorker(context, workerParameters) {
    @Inject lateinit var logCollector: LogCollectionHandler

    override fun createWork(): Single<Result> {
        // runAttemptCount starts at 0, so runs with counts 0 to 4 may sync. At a count of 5 the
        // task fails without looking up the component.
        if (runAttemptCount > 4) {
            return Single.just(Result.failure())
        }

        val component = BrimevioInternals.getComponent(LogCollectionComponent::class.java)
                ?: throw ComponentNotAvailableException("log_collection")
        // This must happen before the sync call because logCollector is lateinit.
        component.injectLogSyncerTask(this)

        return logCollector.syncNewLogs(200)
                .toSingleDefault(Result.success())
                .onErrorResumeNext(::onSyncError)
    }

    companion object {
        /**
         * A retry only reschedules the task, and the attempt check above is what ends the cycle.
         */
        private fun onSyncError(error: Throwable): SingleSource<Result> {
            return Single.just(Result.retry())
        }
    }
}
