/*
 * Builds fallback-action JSON adapters from a given Moshi instance through a singleton function
 * object.
 */
package co.brimevio.plus.inappmessaging.moshi

import co.brimevio.plus.inappmessaging.action.FallbackActionJsonAdapter

import com.squareup.moshi.Moshi

/**
 * Creates the json adapter for fallback actions
 */
internal object FallbackActionAdapterFactory : (Moshi) -> FallbackActionJsonAdapter {
    /**
     * Returns a new adapter per call; nothing is cached.
     */
    override fun invoke(moshi: Moshi): FallbackActionJsonAdapter = FallbackActionJsonAdapter(moshi)
}
