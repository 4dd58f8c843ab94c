package co.brimevio.plus.inappmessaging.messages.downstream

import co.brimevio.plus.inappmessaging.action.DismissAction
import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import co.brimevio.plus.messaging.DownstreamMessageParser
import co.brimevio.plus.utils.Time
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Built by PiamMessageJsonAdapter, which uses these constructor defaults for any absent key. Only
 * type has no default, so a payload without it is rejected. impressionCount, lastDisplayTime and
 * time are var and change after parsing, and equals and hashCode include them.
 */
@JsonClass(generateAdapter = true)
data class PiamMessage(

        /**
         * Identifies the message.
         */
        @Json(name = "message_id")
        val messageId: String = "testMessage",

        /**
         * Identifies the type of this InAppMessage.
         */
        @Json(name = "type")
        val type: PiamType,

        /**
         * Specifies the title of this message.
         */
        @Json(name = "title")
        val title: Text? = null,

        /**
         * Specifies the body of this message.
         */
        @Json(name = "content")
        val content: Text? = null,

        /**
         * Height of the message view(s) where applicable.
         */
        @Json(name = "height")
        val height: Int? = null,

        /**
         * Image url referenced by the message.
         */
        @Json(name = "image_url")
        val imageUrl: String? = null,

        /**
         * Html of the message.
         */
        @Json(name = "html")
        val html: String? = null,

        /**
         * Contains information on how and where this message should show.
         */
        @Json(name = "condition")
        val displayCondition: DisplayCondition = DisplayCondition(),

        /**
         * Holds data that describes all a messages buttons.
         */
        @Json(name = "buttons")
        val buttons: List<PiamButton> = listOf(),

        /**
         * Specifies what happens when top level actions are initiated.
         */
        @Json(name = "action")
        val action: InAppMessageCallback = dismissAction,

        /**
         * The message's background.
         */
        @Json(name = "bg")
        val background: String? = null,

        /**
         * The number of times the message is displayed.
         */
        @Json(name = "im_count")
        var impressionCount: Int = 0,

        /**
         * The latest display time of the message. null for never displayed messages.
         */
        @Json(name = "last_time")
        var lastDisplayTime: Date? = null,

        /**
         * Time settings for this message
         */
        @Json(name = "time")
        var time: Time? = null
) {
    companion object {
        /**
         * One shared instance is the default action for every message built without an "action"
         * key.
         */
        internal val dismissAction = DismissAction()
    }

    /**
     * Ties the given downstream message type number to a PiamMessageJsonAdapter built from the
     * Moshi instance the base parser passes in.
     */
    class PiamMessageParser(messageType: Int) : DownstreamMessageParser<PiamMessage>(
            messageType,
            { PiamMessageJsonAdapter(it) }
    )
}
