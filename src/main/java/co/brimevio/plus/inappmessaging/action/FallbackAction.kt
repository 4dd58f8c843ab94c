/*
 * Defines the in-app message action whose onMessage only logs an info line under the
 * InAppMessaging tag. It serializes as an object with no fields.
 */
package co.brimevio.plus.inappmessaging.action

import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import co.brimevio.plus.inappmessaging.moshi.InAppMessageContext
import co.brimevio.plus.utils.log.Plog
import com.squareup.moshi.JsonClass

/**
 * Action type for handling fallback actions.
 */
@JsonClass(generateAdapter = true)
internal class FallbackAction : InAppMessageCallback {
    /**
     * Ignores actionContext entirely.
     */
    override fun onMessage(actionContext: InAppMessageContext) {
        Plog.info(TAG, "Executing Fallback Action")
    }

    companion object {
        private const val TAG = "InAppMessaging"
    }
}
