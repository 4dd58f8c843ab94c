/*
 * Supplies Moshi with the JSON adapters for PiamMessage and CancelPiamMessage. Returning null for
 * every other type lets Moshi move on to its next factory.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.messages.downstream.CancelPiamMessage
import co.brimevio.plus.inappmessaging.messages.downstream.CancelPiamMessageJsonAdapter
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessageJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

object PiamMessageAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Matching is by exact Class equality and annotations are ignored, so subclasses and
        // parameterized types get null.
        return when (type) {
            PiamMessage::class.java -> PiamMessageJsonAdapter(moshi)
            CancelPiamMessage::class.java -> CancelPiamMessageJsonAdapter(moshi)
            else -> null
        }
    }
}
