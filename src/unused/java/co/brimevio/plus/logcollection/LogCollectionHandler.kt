/*
 * Stores captured log items in a local repository, uploads unsent ones in batches, and schedules
 * background WorkManager jobs for retrying and auto-stopping. Each logged item at or above DEBUG
 * is inserted into the database and then pushed into a relay. The syncer debounces that relay,
 * drains new logs through the uploader, and marks them sent. A failed drain enqueues a
 * network-constrained worker, and a successful drain cancels that worker. The relay only feeds
 * uploads after startLogSyncer has been called.
 */
package co.brimevio.plus.logcollection

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import co.brimevio.plus.internal.BrimevioConfig
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.logcollection.db.LogEntity
import co.brimevio.plus.logcollection.db.LogRepository
import co.brimevio.plus.logcollection.network.LogError
import co.brimevio.plus.logcollection.network.RequestLogItem
import co.brimevio.plus.logcollection.network.LogUploader
import co.brimevio.plus.logcollection.tasks.AutoStopTask
import co.brimevio.plus.logcollection.tasks.LogSyncerTask
import co.brimevio.plus.utils.millis
import co.brimevio.plus.utils.minutes
import co.brimevio.plus.utils.log.LogHandler
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plogger
import co.brimevio.plus.utils.rx.PublishRelay
import co.brimevio.plus.utils.rx.justDo
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class LogCollectionHandler @Inject constructor(val context: Context,
                                               val logUploader: LogUploader,
                                               val database: LogRepository,
                                               val brimevioConfig: BrimevioConfig) : LogHandler() {

    /**
     * Receives each item only after its database insert, so bursts of logs collapse into one sync.
     */
    private val logThrottler: PublishRelay<Plogger.LogItem> = PublishRelay.create()
    /**
     * Read and changed only inside the debounce selector. It counts the items given a 20-second
     * timer since the last reset.
     */
    private var throttleCount = 0

    override fun getId(): String = LOG_COLLECTION

    /**
     * A missing or negative "log_collection_auto_stop_delay" falls back to 15 minutes. For
     * example, 60000 gives a one-minute delay.
     */
    internal fun scheduleAutoStop() {
        val autoStopRequest = OneTimeWorkRequest.Builder(AutoStopTask::class.java)
            .setInitialDelay((brimevioConfig.getLong("log_collection_auto_stop_delay", -1)
                .takeIf { it >= 0 }
                ?.let { millis(it) } ?: minutes(15)).toMillis(), TimeUnit.MILLISECONDS)
            .build()

        // Keep an already scheduled auto stop request instead of replacing it.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("brimevio_log_auto_stop_task", ExistingWorkPolicy.KEEP, autoStopRequest)
    }

    override fun onLog(item: Plogger.LogItem?) {
        item ?: return
        // Items whose level compares below DEBUG are never stored.
        if (item.level < LogLevel.DEBUG) {
            return
        }

        // Id 0 and isSent false mark a new row that the next getNewLogs call will pick up.
        database.insertLog(LogEntity(
            id = 0,
            message = item.message,
            time = item.timestamp.time,
            tags = item.tags.toMutableList(),
            level = item.level.toString().lowercase(Locale.ROOT),
            error = item.throwable?.run {
                // The error name comes from the throwable's message, and the trace is the full
                // printed stack trace.
                LogError(
                    name = this.message,
                    trace = StringWriter().also { this.printStackTrace(PrintWriter(it)) }.toString()
                )
            },
            logData = item.logData.map { (key, value) -> key to "$value" }.toMap(mutableMapOf<String, String?>()),
            isSent = false
        )).subscribe { logThrottler.accept(item) }
    }

    internal fun startLogSyncer() {
        logThrottler
            .debounce {
                // Items 1 to 100 each restart a 20-second quiet timer. Item 101 resets the count
                // and uses an empty selector, so it passes without the wait.
                return@debounce if (throttleCount >= 100) {
                    throttleCount = 0
                    Observable.empty<Long>()
                } else {
                    throttleCount++
                    Observable.timer(20000, TimeUnit.MILLISECONDS, ioThread())
                }
            }
            .observeOn(ioThread())
            .flatMapSingle { syncNewLogs(200).toSingleDefault(true).onErrorResumeNext { _: Throwable -> Single.just(false) } }
            .justDo {
                // True means all new logs were drained. False covers any upload or database error
                // and hitting the batch limit.
                success ->
                if (success) {
                    // Stop log syncer job if no new logs already exist
                    WorkManager.getInstance(context)
                        .cancelUniqueWork("brimevio_log_syncer_task")
                } else {
                    // KEEP leaves an already queued syncer job in place. The job waits for a
                    // connected network.
                    WorkManager.getInstance(context)
                        .enqueueUniqueWork(
                            "brimevio_log_syncer_task",
                            ExistingWorkPolicy.KEEP,
                            OneTimeWorkRequest.Builder(LogSyncerTask::class.java)
                                .addTag("lagg_task")
                                .setConstraints(
                                    Constraints.Builder()
                                        .setRequiredNetworkType(NetworkType.CONNECTED)
                                        .build()
                                )
                                .build())
                }
            }
    }

    /**
     * Sends new logs batch by batch and recurses with one fewer allowed batch each time. It
     * completes once getNewLogs returns an empty list. Starting from 200, a backlog that needs
     * more than 200 batches ends in MaxLogSyncingAttemptException.
     */
    private fun syncNewLogs(left: Int): Completable {
        if (left == 0) {
            return Completable.error(MaxLogSyncingAttemptException())
        }
        return database.getNewLogs().flatMapCompletable {
            if (it.isEmpty()) {
                return@flatMapCompletable Completable.complete()
            }
            val logItems = it.map { logData ->
                RequestLogItem(
                    id = logData.id,
                    message = logData.message,
                    level = logData.level,
                    tags = logData.tags,
                    logData = logData.logData,
                    time = logData.time,
                    error = logData.error
                )
            }
            // Rows are marked sent and saved back only after the upload completes, so a failed
            // upload leaves them unsent for the next attempt.
            logUploader.sendLogs(logItems)
                .andThen(
                    if (it.isEmpty()) {
                        Completable.complete()
                    } else {
                        database.insertLogList(it.map { log -> log.apply { isSent = true } })
                    }
                )
                .andThen(syncNewLogs(left - 1))
        }
    }

    companion object {
        /**
         * Returned by getId as this handler's identifier.
         */
        private const val LOG_COLLECTION = "LOG_COLLECTION"
        @JvmField
        var instanceCounter = 0
    }
}
