/*
 * Worker that deletes old stored logs. It injects the database provider from the log collection
 * component and runs DeleteOldLogsCallable on the IO scheduler. Completion maps to success, and
 * any error maps to retry through a shared handler.
 */
package co.brimevio.plus.logcollection.tasks

import android.content.Context

import androidx.work.RxWorker
import androidx.work.WorkerParameters

import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.logcollection.di.LogCollectionComponent
import co.brimevio.plus.logcollection.storage.DeleteOldLogsCallable
import co.brimevio.plus.logcollection.storage.LogDatabaseProvider

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import javax.inject.Inject

class DbCleanerTask(context: Context, workerParameters: WorkerParameters) : RxWorker(context, workerParameters) {
    /**
     * Set by injectDbCleaner in createWork; reading it earlier throws because it is lateinit.
     */
    @Inject lateinit var database: LogDatabaseProvider

    override fun createWork(): Single<Result> {
        val comp = BrimevioInternals.getComponent(LogCollectionComponent::class.java) ?: throw ComponentNotAvailableException("log_collection")
        // Injection must come before the Completable is built, because DeleteOldLogsCallable
        // receives database at construction.
        comp.injectDbCleaner(this)

        return Completable.fromCallable(DeleteOldLogsCallable(database))
                .subscribeOn(ioThread())
                .toSingleDefault(Result.success())
                .onErrorResumeNext(DbCleanerErrorHandler.instance)
    }

    // Any failure while cleaning asks WorkManager to retry later
    private class DbCleanerErrorHandler: Function<Throwable, SingleSource<Result>> {
        override fun apply(t: Throwable): SingleSource<Result> {
            return Single.just(Result.retry())
        }

        companion object {
            /**
             * A single shared instance suffices because apply keeps no state and always returns
             * the same retry result.
             */
            val instance = DbCleanerErrorHandler()
        }
    }
}
