/*
 * Moshi maps each JSON dir string to the constant that carries it as its @Json name.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import com.squareup.moshi.Json

/**
 * Alignment of a text; the JSON "dir" carries the lower-case name.
 */
enum class ViewDirection {
    @Json(name = "left")
    LEFT,

    @Json(name = "right")
    RIGHT,

    @Json(name = "center")
    CENTER
}
