/*
 * Decides whether a stored message may be shown for the event name the filter was built with. A
 * message passes only if its display condition names that event and the current time falls inside
 * its optional start-end window. When a display count is set, the message must also have been
 * shown fewer times than that count, and at least timeGap minutes must have passed since its last
 * display.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import io.reactivex.functions.Predicate
import java.util.Calendar
import java.util.Date

class PiamDisplayFilter : Predicate<PiamMessage> {

    override fun test(piamMessage: PiamMessage): Boolean {
        if (piamMessage.displayCondition.event != eventName) {
            return false
        }
        val minDate = piamMessage.displayCondition.startTime
        val maxDate = piamMessage.displayCondition.endTime
        val now = Date()
        val timeCondition: Boolean = when {
            minDate == null && maxDate == null -> true
            // Both window bounds are inclusive, and a missing bound leaves that side open.
            minDate != null && maxDate == null -> minDate == now || minDate.before(now)
            minDate == null -> maxDate == now || maxDate!!.after(now)
            else -> (minDate == now || minDate.before(now)) && (maxDate == now || maxDate!!.after(now))
        }
        if (!timeCondition) return false
        val maxDisplayCount = piamMessage.displayCondition.count
        return when {
            maxDisplayCount == null -> true
            // Example: with count 3, impressionCount 2, a last display at 10:00 and a timeGap of
            // 30, the message passes from 10:30 on. With impressionCount 3, it fails whatever the
            // time.
            maxDisplayCount > piamMessage.impressionCount -> {
                val lastDisplayTime = piamMessage.lastDisplayTime
                when {
                    lastDisplayTime == null -> true
                    else -> {
                        val currentTime = Date()
                        val nextDisplayCalendar = Calendar.getInstance()
                        nextDisplayCalendar.time = lastDisplayTime
                        nextDisplayCalendar.add(Calendar.MINUTE, piamMessage.displayCondition.timeGap)
                        val nextDisplayTime = nextDisplayCalendar.time
                        nextDisplayTime == currentTime || nextDisplayTime.before(currentTime)
                    }
                }
            }
            else -> false
        }


    }

    private val eventSources: PiamEventSources
    private val eventName: String

    constructor(eventSources: PiamEventSources, eventName: String) {
        this.eventSources = eventSources
        this.eventName = eventName
    }

}
