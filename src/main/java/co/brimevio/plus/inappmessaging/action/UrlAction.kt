package co.brimevio.plus.inappmessaging.action

import android.content.Intent
import co.brimevio.plus.inappmessaging.moshi.InAppMessageContext
import co.brimevio.plus.utils.log.Plog
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Action type for launching an intent for the given [url], with ACTION_VIEW
 * as the default action.
 */
@JsonClass(generateAdapter = true)
internal class UrlAction(@Json(name = "url") val url: String?) : IntentAction() {

    /**
     * An inherited uri takes precedence over url. ACTION_VIEW is used only when no action is set.
     */
    override fun onMessage(actionContext: InAppMessageContext) {
        Plog.info(TAG, "InAppMessaging Action", "Executing Url Action")
        launchIntent(
                actionContext,
                uri ?: url,
                action ?: Intent.ACTION_VIEW
        )
    }

    companion object {
        private const val TAG = "InAppMessaging"
    }
}
