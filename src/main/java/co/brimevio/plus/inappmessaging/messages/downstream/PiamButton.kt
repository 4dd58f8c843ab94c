/*
 * Describes a button read from JSON: action defaults to PiamMessage.dismissAction, textDirection
 * to ViewDirection.CENTER and textSize to null, while text and both colors have no defaults and
 * must always be supplied.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import co.brimevio.plus.inappmessaging.moshi.InAppMessageCallback
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PiamButton(
    @Json(name = "action")
    val action:InAppMessageCallback = PiamMessage.dismissAction,
    @Json(name = "text")
    val text:String?,
    @Json(name = "color")
    val textColor:String?,
    @Json(name = "bg")
    val backgroundColor:String?,
    @Json(name = "dir")
    var textDirection:ViewDirection? = ViewDirection.CENTER,
    @Json(name = "size")
    val textSize:Int? = null
)
