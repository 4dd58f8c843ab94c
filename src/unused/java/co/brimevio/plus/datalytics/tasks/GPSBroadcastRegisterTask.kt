/*
 * Periodically re-registers a broadcast receiver for location-provider changes through the work
 * scheduler. The options class gives the scheduler this task's id, class, interval, flex time and
 * policy. Each run fetches the core component, unregisters the shared receiver if it is
 * registered, registers it again with a provider-change filter, and reports success.
 */
package co.brimevio.plus.datalytics.tasks

import android.content.IntentFilter
import android.location.LocationManager
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.datalytics.geofence.GpsLocationReceiver
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.task.PeriodicTaskOptions
import co.brimevio.plus.internal.task.BrimevioTask
import co.brimevio.plus.utils.Time
import co.brimevio.plus.utils.hours
import co.brimevio.plus.utils.millis
import co.brimevio.plus.utils.log.Plog
import io.reactivex.Single
import kotlin.reflect.KClass

class GPSBroadcastRegisterTask : BrimevioTask() {

    override fun perform(inputData: Data): Single<ListenableWorker.Result> {
        // When no core component is available, the run fails by throwing rather than by returning
        // a failed result.
        return BrimevioInternals.getComponent(CoreComponent::class.java)?.run {
            val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
            // Unregistering first keeps the shared receiver from being registered twice. The
            // platform throws IllegalArgumentException when the receiver isn't registered; on the
            // first run after process start this is expected, so it is only logged.
            try {
                context().unregisterReceiver(receiver)
                Plog.info("Datalytics", "Geofence", "GpsLocationReceiver unRegistered in periodic task")
            } catch (e: IllegalArgumentException) {
                Plog.info("Datalytics", "Geofence", "receiver not registered before")
            }

            context().registerReceiver(receiver, filter)
            Plog.info("Datalytics", "Geofence", "GpsLocationReceiver registered in periodic task")

            Single.just(ListenableWorker.Result.success())
        } ?: throw ComponentNotAvailableException("core")
    }

    companion object {
        // One receiver for every run, so each run unregisters the one that the run before it registered.
        private val receiver = GpsLocationReceiver()
    }

    class GpsRegisterTaskOptions : PeriodicTaskOptions() {
        override fun taskId(): String = "brimevio_periodic_gps_register"

        override fun task(): KClass<out BrimevioTask> = GPSBroadcastRegisterTask::class

        override fun networkType(): NetworkType = NetworkType.NOT_REQUIRED

        // Configured interval in milliseconds, falling back to two hours when unset or not positive
        override fun repeatInterval(): Time = brimevioConfig.getLong("gps_periodic_register_interval", 0)
            .takeIf { it > 0 }
            ?.let { millis(it) } ?: hours(2)

        override fun flexibilityTime(): Time = hours(2)

        /**
         * KEEP leaves an already enqueued task with this id in place, so scheduling again neither
         * replaces it nor applies a new interval.
         */
        override fun existingWorkPolicy(): ExistingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.KEEP
    }
}
