/*
 * Moshi model for styled text received downstream, with content, size, text and background colors
 * and a direction, each of which may be null.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * When a key is missing, fields fall back to null, except direction, which falls back to
 * ViewDirection.LEFT.
 */
@JsonClass(generateAdapter = true)
data class Text(
        @Json(name = "text")
        val text: String? = null,
        @Json(name = "size")
        val size: Int? = null,
        @Json(name = "color")
        val color: String? = null,
        @Json(name = "dir")
        val direction: ViewDirection? = ViewDirection.LEFT,
        @Json(name = "bg_color")
        val backgroundColor: String? = null)
