package co.brimevio.plus.logcollection

import android.content.Context
import co.brimevio.plus.internal.BrimevioConfig
import javax.inject.Inject

class LogCollectionEndpoint @Inject constructor(val context: Context,
                                                val brimevioConfig: BrimevioConfig,
                                                val logCollectionManifest: LogCollectionManifest) {
    /**
     * An empty config value falls back to the manifest URL. The URL is resolved once, on first
     * read.
     */
    val baseUrl: String by lazy {
        brimevioConfig.getString("log_collection_base_url", "")
                .takeIf { it.isNotEmpty() } ?: logCollectionManifest.url
    }
}
