/*
 * Upstream report of how many impressions an in-app message had, keyed by the original message id.
 */
package co.brimevio.plus.inappmessaging.messages.upstream

import co.brimevio.plus.messaging.TypedUpstreamMessage
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Hands TypedUpstreamMessage type code 41 and a factory that builds the Moshi adapter for this
 * class.
 */
@JsonClass(generateAdapter = true)
class ImpressionMessage(
        @Json(name = "orig_msg_id")
        val originalMessageId: String,

        @Json(name = "impression_count")
        val impressionCount: Int
) : TypedUpstreamMessage<ImpressionMessage>(
        41, // upstream message type
        { ImpressionMessageJsonAdapter(it) }
)
