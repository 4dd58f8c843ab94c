/*
 * Emits the device's advertising ID once per subscription as a Single, asking Google Play services
 * only after checking that they are available.
 */
package co.brimevio.plus.fcm.location

import android.content.Context

import co.brimevio.plus.fcm.GmsAvailabilityChecker

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class AdvertisingIdSource(val context: Context): SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        val id = try {
            // Check if google play services is available
            if(!GmsAvailabilityChecker.isGmsAvailable(context)) {
                null
            } else {
                AdvertisingIdClient.getAdvertisingIdInfo(context).id
            }
        } catch (e: Exception) {
            null
        }
        // Unavailable services, an exception from the lookup and a null ID all end as an empty
        // string here rather than an error signal.
        emitter.onSuccess(id ?: "")
    }
}
