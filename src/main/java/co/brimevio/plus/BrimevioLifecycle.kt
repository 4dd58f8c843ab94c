/*
 * Counts started activities to detect the app coming to the foreground, publishes that on a relay,
 * and also makes sure WorkManager is usable. Constructing it registers it with the Application, so
 * it counts only activities started after that.
 */
package co.brimevio.plus

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.WorkManager
import co.brimevio.plus.utils.rx.PublishRelay
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Follows the app's activities: onAppOpened emits each time the app comes to the foreground, that
 * is when the first activity starts after none was started.
 */
class BrimevioLifecycle(private val context: Context) : Application.ActivityLifecycleCallbacks {
    private val appOpened = PublishRelay.create<Boolean>()
    /**
     * Started but not yet stopped activities; only changed under synchronized(this).
     */
    private var startedActivities = 0

    val onAppOpened: Observable<Boolean> = appOpened

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    /**
     * Completes once WorkManager can be used, initialising it with the default configuration when
     * nothing has.
     */
    fun waitForWorkManagerInitialization(): Completable = Completable.fromAction {
        // Checked first to skip a needless initialization; the catch covers another caller
        // initialising between the check and the call.
        if (!WorkManager.isInitialized()) {
            try {
                WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
            } catch (e: IllegalStateException) {
                // Initialised by someone else in the meantime
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // Post-increment: 0 → 1 yields true, 1 → 2 false. Switching between activities therefore
        // does not reopen the app, since Android starts the next activity before stopping the
        // previous one. The relay is fed outside the lock.
        val opened = synchronized(this) { startedActivities++ == 0 }
        if (opened) appOpened.accept(true)
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count at zero or above when a stop arrives for an activity started
        // before registration.
        synchronized(this) { if (startedActivities > 0) startedActivities-- }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
