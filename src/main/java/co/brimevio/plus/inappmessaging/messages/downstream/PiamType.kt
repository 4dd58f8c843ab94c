/*
 * Moshi maps each JSON type string to the constant that carries it as its @Json name; a string
 * matching none fails to parse.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import com.squareup.moshi.Json

/**
 * The view an in-app message is shown in; the JSON "type" carries the lower-case name.
 */
enum class PiamType {
    @Json(name = "top_banner")
    TOP_BANNER,

    @Json(name = "bottom_banner")
    BOTTOM_BANNER,

    @Json(name = "center_modal")
    CENTER_MODAL,

    @Json(name = "full_screen_modal")
    FULL_SCREEN_MODAL,

    @Json(name = "full_screen_html")
    FULL_SCREEN_HTML
}
