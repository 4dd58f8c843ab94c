/*
 * Registers the in-app messaging adapters on a Moshi builder: first a factory that picks an
 * InAppMessageCallback subtype from a JSON label, then the PiamMessage factory. As a
 * (Moshi.Builder) -> Unit, it can be passed wherever builder setup is taken as a function.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.action.CafeBazaarRateAction
import co.brimevio.plus.inappmessaging.action.DismissAction
import co.brimevio.plus.inappmessaging.action.FallbackAction
import co.brimevio.plus.inappmessaging.action.IntentAction
import co.brimevio.plus.inappmessaging.action.UrlAction
import co.brimevio.plus.inappmessaging.action.UserActivityAction
import co.brimevio.plus.inappmessaging.moshi.CafeBazaarRateActionAdapterFactory
import co.brimevio.plus.inappmessaging.moshi.DismissActionAdapterFactory
import co.brimevio.plus.inappmessaging.moshi.FallbackActionAdapterFactory
import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import co.brimevio.plus.inappmessaging.moshi.IntentActionAdapterFactory
import co.brimevio.plus.inappmessaging.moshi.UrlActionAdapterFactory
import co.brimevio.plus.inappmessaging.moshi.UserActivityActionAdapterFactory
import co.brimevio.plus.utils.moshi.RuntimeJsonAdapterFactory
import com.squareup.moshi.Moshi

object PiamMoshiConfigurator : (Moshi.Builder) -> Unit {
    override fun invoke(builder: Moshi.Builder) {
        // The label is read from the "action_type" field. Each single-letter value below is bound
        // to an action class and that class's own adapter factory.
        val factory = RuntimeJsonAdapterFactory.of(InAppMessageCallback::class.java, "action_type")
        factory.registerSubtype("D", DismissAction::class.java, DismissActionAdapterFactory)
        factory.registerSubtype("U", UrlAction::class.java, UrlActionAdapterFactory)
        factory.registerSubtype("I", IntentAction::class.java, IntentActionAdapterFactory)
        factory.registerSubtype("C", CafeBazaarRateAction::class.java, CafeBazaarRateActionAdapterFactory)
        factory.registerSubtype("T", UserActivityAction::class.java, UserActivityActionAdapterFactory)
        factory.registerDefault(FallbackActionAdapterFactory)
        factory.setFallbackValueOnError(FallbackAction())
        // Moshi consults factories in the order they are added, so this one is asked before
        // PiamMessageAdapterFactory.
        builder.add(factory)

        builder.add(PiamMessageAdapterFactory)
    }
}
