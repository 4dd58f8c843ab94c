/*
 * Reads the SDK's settings from the manifest meta-data through BaseManifest, and derives the app
 * id once, on first read.
 */
package co.brimevio.plus

import android.content.Context
import android.util.Base64
import co.brimevio.plus.utils.BaseManifest

/**
 * The SDK's settings in the application manifest (meta-data).
 */
open class AppManifest(context: Context) : BaseManifest(context) {
    /**
     * The application's id, the first part of the brimevio_token; null when no valid token is set.
     */
    val appId: String? by lazy {
        val decoded = try {
            String(Base64.decode(readString("brimevio_token"), Base64.NO_WRAP), Charsets.UTF_8)
        } catch (ex: Exception) {
            ""
        }
        // The decoded token must split on # and @ into at least three parts: for "abc#key@sender"
        // the id is "abc". A blank first part or an undecodable token gives null.
        decoded.split("#", "@").takeIf { it.size >= 3 }?.get(0)?.takeIf { it.isNotBlank() }
    }
}
