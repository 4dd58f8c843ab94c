/*
 * Upstream report that an in-app message was clicked or dismissed, sent with type code 43 and
 * serialized by InAppActionMessageJsonAdapter.
 */
package co.brimevio.plus.inappmessaging.messages.upstream

import co.brimevio.plus.messaging.TypedUpstreamMessage
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * responseButtonId is the only optional property and defaults to null.
 */
@JsonClass(generateAdapter = true)
class InAppActionMessage(
        @Json(name = "orig_msg_id")
        val originalMessageId: String,
        @Json(name = "action")
        val action: InAppResponseAction,
        @Json(name = "btn_id")
        val responseButtonId: Int? = null
) : TypedUpstreamMessage<InAppActionMessage>(
        43, // upstream message type
        { InAppActionMessageJsonAdapter(it) }
) {
    // Constants are read and written as the lowercase names in their Json annotations, not as the
    // constant names.
    enum class InAppResponseAction {
        @Json(name = "clicked")
        CLICKED,

        @Json(name = "dismissed")
        DISMISSED
    }
}
