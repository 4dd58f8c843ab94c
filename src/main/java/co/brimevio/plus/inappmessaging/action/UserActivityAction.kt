/*
 * Opens an activity named by class in the app's own package and passes it the given extra. Only a
 * warning is logged when that activity is not found.
 */
package co.brimevio.plus.inappmessaging.action

import android.content.ActivityNotFoundException
import android.content.Intent
import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import co.brimevio.plus.inappmessaging.moshi.InAppMessageContext
import co.brimevio.plus.utils.log.Plog
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Action type for opening the app's own activity [activityClassName], handing it [activityExtra]
 * under the extra key "brimevio_activity_extra".
 */
@JsonClass(generateAdapter = true)
class UserActivityAction(
        @Json(name = "brimevio_activity_extra") val activityExtra: String?,
        @Json(name = "action_data") val activityClassName: String
) : InAppMessageCallback {

    override fun onMessage(actionContext: InAppMessageContext) {
        Plog.info(TAG, "Executing User Activity Action")
        val context = actionContext.context
        // setClassName with a context uses that context's package, so only activities of this app
        // can be targeted; a null extra is still put under the key.
        val intent = Intent().setClassName(context, activityClassName)
                .putExtra(EXTRA_KEY, activityExtra)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Plog.warn(TAG, "Activity of in-app message action not found", "Activity" to activityClassName)
        }
    }

    companion object {
        private const val TAG = "InAppMessaging"
        /**
         * Public, and the same string as the JSON field name of activityExtra.
         */
        const val EXTRA_KEY = "brimevio_activity_extra"
    }
}
