/*
 * Tracks the activity in the foreground and shows a pending popup whenever an activity resumes.
 */
package co.brimevio.plus.inappmessaging.factories

import android.app.Activity
import android.app.Application
import android.os.Bundle
import co.brimevio.plus.inappmessaging.display.InAppPopup2
import co.brimevio.plus.utils.log.Plog
import javax.inject.Inject

class ActivityTracker @Inject constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Set only on resume and cleared on pause, stop or destroy. It is null except between a resume
     * and the next of those callbacks.
     */
    var currentActivity: Activity? = null
    /**
     * The popup to display. Nothing here clears it, so it is offered to each later resumed
     * activity until other code replaces it or sets it to null.
     */
    var popup: InAppPopup2? = null

    override fun onActivityPaused(activity: Activity) {
        Plog.trace("InAppMessaging", "Activity paused", "Name" to activity.localClassName)
        currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        Plog.trace("InAppMessaging", "Activity resumed", "Name" to activity.localClassName)
        currentActivity = activity
        // The popup is shown only when it is not already showing, so a resume while it is visible
        // does not display it a second time.
        popup?.let { popup ->
            if (!popup.isShowing()) {
                popup.showPopup(activity)
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        Plog.trace("InAppMessaging", "Activity started", "Name" to activity.localClassName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Plog.trace("InAppMessaging", "Activity destroyed", "Name" to activity.localClassName)
        currentActivity = null
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // nothing to do
    }

    override fun onActivityStopped(activity: Activity) {
        Plog.trace("InAppMessaging", "Activity stopped", "Name" to activity.localClassName)
        currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Plog.trace("InAppMessaging", "Activity created", "Name" to activity.localClassName)
    }
}
