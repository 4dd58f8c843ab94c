/*
 * Emits the Huawei advertising id, or an empty string when HMS is unavailable or the id is null.
 */
package co.brimevio.plus.hms.advertising

import android.content.Context

import com.huawei.hms.ads.identifier.AdvertisingIdClient

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class OaidSubscriber(private val context: Context): SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        var id = ""
        if (context.isHmsAvailable()) {
            // Runs synchronously inside subscribe, so the subscribing scheduler picks its thread,
            // and Single.create routes any thrown exception to onError.
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).id?: ""
        }
        emitter.onSuccess(id)
    }
}
