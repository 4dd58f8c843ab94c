/*
 * Runs as a WorkManager RxWorker that deletes old logs through LogRepository. Each run first
 * injects the repository from the log collection component. It then maps completion to success and
 * any error to a retry.
 */
package co.brimevio.plus.logcollection.tasks

import android.content.Context

import androidx.work.RxWorker
import androidx.work.WorkerParameters

import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.logcollection.db.LogRepository
import co.brimevio.plus.logcollection.dagger.LogCollectionComponent

import io.reactivex.Single
import io.reactivex.SingleSource

import javax.inject.Inject

class DbCleanerTask(context: Context, workerParameters: WorkerParameters) :
        RxWorker(context, workerParameters) {

    /**
     * Only injectDbCleanerTask sets this, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var database: LogRepository

    override fun createWork(): Single<Result> {
        // A missing component is thrown straight out of createWork rather than delivered through
        // the returned Single.
        val component = BrimevioInternals.getComponent(LogCollectionComponent::class.java)
                ?: throw ComponentNotAvailableException("log_collection")
        component.injectDbCleanerTask(this)

        return database.cleanOldLogs()
                .toSingleDefault(Result.success())
                .onErrorResumeNext(::onCleanupError)
    }

    companion object {
        /**
         * The error itself is dropped, and WorkManager reschedules the task under its backoff
         * policy.
         */
        private fun onCleanupError(error: Throwable): SingleSource<Result> {
            return Single.just(Result.retry())
        }
    }
}
