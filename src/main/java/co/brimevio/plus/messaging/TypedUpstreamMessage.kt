/*
 * Subclasses pass their own type as T so that toJsonValue can cast this and hand it to their
 * adapter; PostOffice uses messageType to group the JSON into parcel sections.
 */
package co.brimevio.plus.messaging

import co.brimevio.plus.utils.Time
import co.brimevio.plus.utils.TimeUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * A message sent upstream as type [messageType]; T is the subclass itself.
 */
abstract class TypedUpstreamMessage<T>(
        val messageType: Int,
        private val adapterFactory: (Moshi) -> JsonAdapter<T>
) {
    /** When the message was made. */
    var time: Time = TimeUtils.now()

    @Suppress("UNCHECKED_CAST")
    internal fun toJsonValue(moshi: Moshi): Any? = adapterFactory(moshi).toJsonValue(this as T)
}
