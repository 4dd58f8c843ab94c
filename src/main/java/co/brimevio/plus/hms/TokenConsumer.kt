/*
 * Passes each emitted token to the DataCallback's onComplete, for use as a success consumer.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.Brimevio.DataCallback
import io.reactivex.functions.Consumer

class TokenConsumer(private val callback: DataCallback) : Consumer<String> {
    override fun accept(token: String) {
        callback.onComplete(token)
    }
}
