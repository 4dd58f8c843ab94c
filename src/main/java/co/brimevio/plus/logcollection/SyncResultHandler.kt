/*
 * Reacts to each sync outcome through one uniquely named WorkManager job: a success cancels any
 * pending retry, and a failure queues a LogSyncerTask that waits for a network connection.
 */
package co.brimevio.plus.logcollection

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import co.brimevio.plus.logcollection.tasks.LogSyncerTask

internal class SyncResultHandler(private val logCollector: LogCollector) : (Boolean) -> Unit {

   override fun invoke(success: Boolean) {
      if (success) {
         WorkManager.getInstance(logCollector.context)
               .cancelUniqueWork("brimevio_log_syncer_task")
      } else {
         // KEEP leaves an already queued retry alone, so repeated failures don't stack jobs.
         WorkManager.getInstance(logCollector.context)
               .enqueueUniqueWork(
                     "brimevio_log_syncer_task", ExistingWorkPolicy.KEEP,
                     OneTimeWorkRequest.Builder(LogSyncerTask::class.java)
                           .addTag("lagg_task")
                           .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                           .build()
               )
      }
   }
}
