/*
 * Builds dismiss-action JSON adapters from a given Moshi instance through a singleton function
 * object.
 */
package co.brimevio.plus.inappmessaging.moshi

import co.brimevio.plus.inappmessaging.action.DismissActionJsonAdapter

import com.squareup.moshi.Moshi

/**
 * Creates the json adapter for dismiss actions
 */
internal object DismissActionAdapterFactory : (Moshi) -> DismissActionJsonAdapter {
    /**
     * Each call constructs a new adapter, none cached.
     */
    override fun invoke(moshi: Moshi): DismissActionJsonAdapter = DismissActionJsonAdapter(moshi)
}
