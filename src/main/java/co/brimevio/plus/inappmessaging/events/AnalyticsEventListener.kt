/*
 * Forwards analytics events into a relay by name, whether they arrive as event objects or as bare
 * names.
 */
package co.brimevio.plus.inappmessaging.events

import co.brimevio.plus.analytics.AnalyticsConnectorListener
import co.brimevio.plus.analytics.event.Event
import co.brimevio.plus.utils.rx.BehaviorRelay

class AnalyticsEventListener(private val emitter: BehaviorRelay<String>) : AnalyticsConnectorListener {
    override fun onEventTriggered(event: Event) {
        emitter.accept(event.name)
    }

    override fun onEventTriggered(eventName: String) {
        emitter.accept(eventName)
    }
}
