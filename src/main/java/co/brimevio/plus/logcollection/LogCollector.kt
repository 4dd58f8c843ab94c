/*
 * Stores log lines at DEBUG level or above in a local database and uploads unsent rows in batches.
 * Once startThrottledSync registers it as a handler, each stored item passes through logRelay,
 * LogThrottler's debounce, a LogSyncMapper sync run and then SyncResultHandler. syncLogs fetches
 * rows, uploads them and marks them sent, recursing until a fetch comes back empty.
 */
package co.brimevio.plus.logcollection

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import co.brimevio.plus.internal.BrimevioConfig
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.logcollection.storage.FetchUnsentLogsCallable
import co.brimevio.plus.logcollection.storage.InsertLogCallable
import co.brimevio.plus.logcollection.storage.InsertLogsCallable
import co.brimevio.plus.logcollection.storage.LogDatabaseProvider
import co.brimevio.plus.logcollection.storage.LogEntity
import co.brimevio.plus.logcollection.network.LogError
import co.brimevio.plus.logcollection.tasks.AutoStopTask
import co.brimevio.plus.logcollection.upload.LogUploader
import co.brimevio.plus.logcollection.upload.RequestLogItem
import co.brimevio.plus.utils.log.LogHandler
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.log.Plogger.LogItem
import co.brimevio.plus.utils.millis
import co.brimevio.plus.utils.minutes
import co.brimevio.plus.utils.rx.PublishRelay
import co.brimevio.plus.utils.rx.justDo
import io.reactivex.Completable
import io.reactivex.Single
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class LogCollector @Inject constructor(val context: Context,
                                       val logUploader: LogUploader,
                                       val database: LogDatabaseProvider,
                                       val brimevioConfig: BrimevioConfig
): LogHandler() {
   override val id = "LOG_COLLECTION"

   /**
    * Emits an item once its row is stored, which feeds the throttled sync pipeline.
    */
   val logRelay = PublishRelay.create<LogItem>()
   /**
    * Counts the timed debounce windows since the last immediate pass; LogThrottler reads and
    * resets it.
    */
   var throttleCount = 0

   fun startThrottledSync() {
      Plog.addHandler(this)
      val syncResultHandler = SyncResultHandler(this)
      // Debounce restarts the wait on each new item, so a sync runs only after a quiet spell or
      // when the throttler releases an item at once.
      logRelay
            .debounce(LogThrottler(this))
            .observeOn(ioThread())
            .flatMapSingle(LogSyncMapper(this))
            .justDo { syncResultHandler(it) }
   }

   fun scheduleAutoStop() {
      // The delay is read from config in milliseconds; a negative value, including the default of
      // -1, falls back to 15 minutes.
      val autoStopTask = OneTimeWorkRequest.Builder(AutoStopTask::class.java)
            .setInitialDelay(
                  (brimevioConfig.getLong("log_collection_auto_stop_delay", -1L)
                        .takeIf { it >= 0L }?.millis ?: 15L.minutes).toMillis(),
                  TimeUnit.MILLISECONDS)
            .build()
      // KEEP leaves an already queued task in place, so repeat calls don't move the stop later.
      WorkManager.getInstance(context)
            .enqueueUniqueWork(
                  "brimevio_log_auto_stop_task",
                  ExistingWorkPolicy.KEEP,
                  autoStopTask)
   }

   fun syncLogs(limit: Int): Completable {
      // Each round uploads one batch and recurses with limit - 1; syncLogs(1) uploads a batch and
      // then fails here even if no rows remain.
      if (limit == 0) return Completable.error(MaxLogSyncingAttemptException())

      return Single.fromCallable(FetchUnsentLogsCallable(database))
            .subscribeOn(ioThread())
            .flatMapCompletable { logs ->
               if (logs.isEmpty()) return@flatMapCompletable Completable.complete()
               // Rows are marked sent only after the upload completes; an upload error leaves them
               // unsent for the next fetch.
               logUploader.uploadLogs(logs.map {
                  RequestLogItem(
                        id = it.id,
                        time = it.time,
                        level = it.level,
                        message = it.message,
                        tags = it.tags,
                        data = it.logData,
                        error = it.error)
               }).andThen(markLogsSynced(logs)).andThen(syncLogs(limit - 1))
            }
   }

   override fun onLog(item: LogItem?) {
      // Null items and levels below DEBUG are dropped; the insert runs on an IO thread before the
      // item is relayed.
      item?.takeIf { it.level >= LogLevel.DEBUG }?.let {
         it.toLogEntry()
               .let {logEntity ->
                  Completable.fromCallable(InsertLogCallable(database, logEntity))
               }
               .subscribeOn(ioThread())
               .subscribe({
                  logRelay.accept(it)
               }, {
                  // A failed insert drops the line; logging it here would feed this handler again.
               })
      }
   }

   fun markLogsSynced(logs: List<LogEntity>?): Completable {
      return if (logs.isNullOrEmpty()) {
         Completable.complete()
      } else {
         Completable.fromCallable(InsertLogsCallable(database, logs.map {
            // Entities are flagged in place, so the caller's list changes too.
            it.apply { isSent = true }
         })).subscribeOn(ioThread())
      }
   }

   /**
    * The level is lowercased with the ROOT locale so stored names don't vary with the device
    * language.
    */
   private fun LogItem.toLogEntry(): LogEntity {
      return LogEntity(
            message = message,
            tags = tags.toList(),
            logData = logData.mapValues { it.value.toString() },
            level = level.toString().lowercase(Locale.ROOT),
            time = timestamp.time,
            error = throwable?.let {
               val sw = StringWriter()
               it.printStackTrace(PrintWriter(sw))
               LogError(it.message, sw.toString())
            }
      )
   }
}
