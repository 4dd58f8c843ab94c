package co.brimevio.plus.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Ties a downstream message type to the adapter that reads its messages; the adapter is made from
 * the core's current Moshi.
 */
abstract class DownstreamMessageParser<T>(
        val messageType: Int,
        val adapterFactory: (Moshi) -> JsonAdapter<T>
)
