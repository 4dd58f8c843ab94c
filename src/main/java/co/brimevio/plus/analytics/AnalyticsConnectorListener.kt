/*
 * Receives triggered analytics events, either as an Event or by name alone.
 */
package co.brimevio.plus.analytics

import co.brimevio.plus.analytics.event.Event

interface AnalyticsConnectorListener {
    fun onEventTriggered(event: Event)
    fun onEventTriggered(eventName: String)
}
