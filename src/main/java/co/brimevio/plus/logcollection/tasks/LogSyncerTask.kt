/*
 * Worker that syncs collected logs through the injected LogCollector, passing 200 to syncLogs, and
 * reports success when that completes. Errors become retry results. Once WorkManager's attempt
 * count exceeds 4, the worker fails without syncing.
 */
package co.brimevio.plus.logcollection.tasks

import android.content.Context

import androidx.work.RxWorker
import androidx.work.WorkerParameters

import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.logcollection.LogCollector
import co.brimevio.plus.logcollection.di.LogCollectionComponent

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import javax.inject.Inject

class LogSyncerTask(context: Context, workerParameters: WorkerParameters) : RxWorker(context, workerParameters) {
    @Inject lateinit var logCollector: LogCollector

    override fun createWork(): Single<Result> {
        // Give up after too many failed attempts
        if (runAttemptCount > 4) return Single.just(Result.failure())

        // The attempt check runs before component lookup, so exhausted work fails even when the
        // component is missing.
        val comp = BrimevioInternals.getComponent(LogCollectionComponent::class.java) ?: throw ComponentNotAvailableException("log_collection")
        comp.injectLogSyncer(this)

        return logCollector.syncLogs(200).toSingleDefault(Result.success())
                .onErrorResumeNext(LogSyncerErrorHandler.instance)
    }

    // Any failure while syncing asks WorkManager to retry later
    private class LogSyncerErrorHandler: Function<Throwable, SingleSource<Result>> {
        override fun apply(t: Throwable): SingleSource<Result> {
            return Single.just(Result.retry())
        }

        companion object {
            /**
             * Shared instance; apply holds no state.
             */
            val instance = LogSyncerErrorHandler()
        }
    }
}
