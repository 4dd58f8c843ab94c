/*
 * Forwards each fetched token, possibly null, straight to the caller's DataCallback.onComplete.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.Brimevio
import io.reactivex.functions.Consumer

class TokenCallbackConsumer(private val callback: Brimevio.DataCallback) : Consumer<String> {
    override fun accept(t: String?) {
        callback.onComplete(t)
    }
}
