/*
 * Declares a message holding one required id, read by a nested parser that is given 34 and a
 * factory creating CancelPiamMessageJsonAdapter from a Moshi instance.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import co.brimevio.plus.messaging.DownstreamMessageParser
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CancelPiamMessage(
        @Json(name = "id")
        val id: String
) {
    class Parser : DownstreamMessageParser<CancelPiamMessage>(
            34,
            { CancelPiamMessageJsonAdapter(it) }
    )
}
