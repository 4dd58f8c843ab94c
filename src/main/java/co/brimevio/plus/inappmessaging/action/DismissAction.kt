/*
 * Defines the in-app message action whose onMessage only writes an info log under the
 * InAppMessaging tag. Its JSON form carries no fields.
 */
package co.brimevio.plus.inappmessaging.action

import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import co.brimevio.plus.inappmessaging.moshi.InAppMessageContext
import co.brimevio.plus.utils.log.Plog
import com.squareup.moshi.JsonClass

/**
 * Action type for dismissing the current in-app message.
 */
@JsonClass(generateAdapter = true)
internal class DismissAction : InAppMessageCallback {
    /**
     * Reads nothing from actionContext.
     */
    override fun onMessage(actionContext: InAppMessageContext) {
        Plog.info(TAG, "Executing Dismiss Action")
    }

    companion object {
        private const val TAG = "InAppMessaging"
    }
}
