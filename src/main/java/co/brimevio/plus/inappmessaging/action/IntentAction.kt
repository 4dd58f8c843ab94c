/*
 * Launches an intent described by the JSON fields of an in-app message action. onMessage fills in
 * a default action. launchIntent builds the intent and pins it to the first resolver package that
 * can handle it. When starting fails, it falls back to a market page, and when that also fails, to
 * a log warning.
 */
package co.brimevio.plus.inappmessaging.action

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import co.brimevio.plus.inappmessaging.moshi.InAppMessageContext
import co.brimevio.plus.utils.log.Plog
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Action type for launching an intent with the given [uri], [action] and [category]. The first
 * installed package of [resolvers] is asked to handle it; when no app can, the market page of
 * [marketPackageName] is opened instead.
 */
@JsonClass(generateAdapter = true)
internal open class IntentAction(
        @Json(name = "uri") val uri: String? = null,
        @Json(name = "action") val action: String? = null,
        @Json(name = "category") val category: List<String>? = null,
        @Json(name = "market_package_name") val marketPackageName: String? = null,
        @Json(name = "resolvers") val resolvers: List<String>? = null
) : InAppMessageCallback {

    override fun onMessage(actionContext: InAppMessageContext) {
        Plog.info(TAG, "Executing Intent Action")
        launchIntent(actionContext, uri, action ?: Intent.ACTION_VIEW)
    }

    /**
     * Takes uri and action as arguments, while categories, resolvers and the market fallback still
     * come from the properties.
     */
    fun launchIntent(actionContext: InAppMessageContext, uri: String?, action: String) {
        val context = actionContext.context
        val intent = Intent(action)
        uri?.let { intent.data = Uri.parse(it) }
        category?.forEach { intent.addCategory(it) }
        // The context is the application context, so the activity needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Each resolver is probed on a copy, so the probing setPackage leaves the real intent
        // alone. For example, with resolvers [a, b] and only b resolving, the intent goes to b;
        // with none resolving, it stays unpinned.
        resolvers?.firstOrNull { Intent(intent).setPackage(it).resolveActivity(context.packageManager) != null }
                ?.let { intent.setPackage(it) }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Without a market package there is nowhere to fall back to, so the failure is only
            // logged.
            if (marketPackageName == null) {
                Plog.warn(TAG, "No app can handle the in-app message intent", "Intent" to intent.toString())
                return
            }
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$marketPackageName"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                Plog.warn(TAG, "No market app to install the intent's handler", "Package" to marketPackageName)
            }
        }
    }

    companion object {
        private const val TAG = "InAppMessaging"
    }
}
