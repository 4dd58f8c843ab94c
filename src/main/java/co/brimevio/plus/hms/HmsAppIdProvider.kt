/*
 * Extracts the HMS app id from a manifest string entry by splitting it on "=", "#" or ":".
 */
package co.brimevio.plus.hms

import co.brimevio.plus.AppManifest
import javax.inject.Inject

class HmsAppIdProvider @Inject constructor(private val appManifest: AppManifest) {
    val appId: String
        get() {
            val appIdParts = appManifest.readString("com.huawei.hms.client.appid", "nothing")
                    .split("=", "#", ":")
            return when {
                // The default "nothing" has no separator, so it gives one part and an empty id;
                // "a=b" would give "b".
                appIdParts.size < 2 -> ""
                else -> appIdParts[1]
            }
        }
}
