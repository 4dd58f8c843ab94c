/*
 * Reads the log collection switch and upload URL from manifest metadata through BaseManifest. The
 * initializer checks enabled, and the controller uses url when the config gives none.
 */
package co.brimevio.plus.logcollection

import android.content.Context
import co.brimevio.plus.utils.BaseManifest
import javax.inject.Inject

/**
 * Some configurations required by log collection
 */
class LogCollectionManager @Inject constructor(context: Context): BaseManifest(context) {
    /**
     * Both values are read once, when this object is constructed.
     */
    val enabled: Boolean = readBoolean("brimevio_log_collection_enabled")
    val url: String = readString("brimevio_log_collection_url")
}
