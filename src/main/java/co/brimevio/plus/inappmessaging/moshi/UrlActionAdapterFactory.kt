package co.brimevio.plus.inappmessaging.moshi

import co.brimevio.plus.inappmessaging.action.UrlActionJsonAdapter

import com.squareup.moshi.Moshi

/**
 * Creates the json adapter for url actions
 */
internal object UrlActionAdapterFactory : (Moshi) -> UrlActionJsonAdapter {
    /**
     * Each call returns a fresh adapter bound to the given Moshi instance.
     */
    override fun invoke(moshi: Moshi): UrlActionJsonAdapter = UrlActionJsonAdapter(moshi)
}
