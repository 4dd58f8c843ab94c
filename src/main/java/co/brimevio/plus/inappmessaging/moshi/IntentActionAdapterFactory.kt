package co.brimevio.plus.inappmessaging.moshi

import co.brimevio.plus.inappmessaging.action.IntentActionJsonAdapter

import com.squareup.moshi.Moshi

/**
 * Creates the json adapter for intent actions
 */
internal object IntentActionAdapterFactory : (Moshi) -> IntentActionJsonAdapter {
    /**
     * A new adapter per invocation; callers needing reuse must keep it themselves.
     */
    override fun invoke(moshi: Moshi): IntentActionJsonAdapter = IntentActionJsonAdapter(moshi)
}
