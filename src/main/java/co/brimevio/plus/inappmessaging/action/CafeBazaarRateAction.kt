/*
 * Runs when the in-app message action fires: it opens this app's details page in one specific
 * store app. When that app is missing, it logs a warning instead of failing.
 */
package co.brimevio.plus.inappmessaging.action

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import co.brimevio.plus.inappmessaging.moshi.InAppMessageContext
import co.brimevio.plus.utils.log.Plog
import com.squareup.moshi.JsonClass

/**
 * Action type for opening this app's rating screen in the Cafe Bazaar market app.
 */
@JsonClass(generateAdapter = true)
internal class CafeBazaarRateAction : InAppMessageCallback {

    override fun onMessage(actionContext: InAppMessageContext) {
        Plog.info(TAG, "Executing Cafe Bazaar Rate Action")
        val context = actionContext.context
        // The URI is built from this app's package name, and setPackage limits the intent to that
        // one store app.
        val intent = Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=${context.packageName}"))
                .setPackage("com.farsitel.bazaar")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Plog.warn(TAG, "Cafe Bazaar is not installed. Rate action is ignored")
        }
    }

    companion object {
        private const val TAG = "InAppMessaging"
    }
}
