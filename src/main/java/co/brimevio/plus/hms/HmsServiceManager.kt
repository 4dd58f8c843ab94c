/*
 * Decides once, on first access, whether HMS can be used, and hands out HMS messaging and instance
 * id clients only when it can.
 */
package co.brimevio.plus.hms

import android.content.Context
import co.brimevio.plus.hms.advertising.HmsAvailability
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.push.HmsMessaging
import javax.inject.Inject

class HmsServiceManager @Inject constructor(private val context: Context, private val appIdProvider: HmsAppIdProvider) {

    private val availability = lazy {
        try {
            // A blank app id disables HMS without checking the device at all.
            if (appIdProvider.appId.isBlank()) {
                return@lazy false
            }
            HmsAvailability.isHmsAvailable(context)
        } catch (e: Exception) {
            false
        }
    }

    val isHmsAvailable: Boolean by availability

    fun getHmsMessaging(): HmsMessaging? =
            if (!isHmsAvailable) null else HmsMessaging.getInstance(context)

    fun getHmsInstanceId(): HmsInstanceId? =
            if (!isHmsAvailable) null else HmsInstanceId.getInstance(context)
}
