/*
 * Holds conditions read from JSON: the event name, the start and end dates and the count are all
 * optional and default to null, while timeGap defaults to 0 when time_gap is absent.
 */
package co.brimevio.plus.inappmessaging.messages.downstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class DisplayCondition(
        @Json(name = "event")
        val event: String? = null,
        @Json(name = "start_time")
        val startTime: Date? = null,
        @Json(name = "end_time")
        val endTime: Date? = null,
        @Json(name = "count")
        val count: Int? = null,
        @Json(name = "time_gap")
        val timeGap: Int = 0
)
