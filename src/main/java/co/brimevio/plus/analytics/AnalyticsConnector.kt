/*
 * Fans analytics events out to listeners: the implementation keeps them in a list and calls each
 * one in registration order.
 */
package co.brimevio.plus.analytics

import co.brimevio.plus.analytics.event.Event
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each analytics event to every registered listener.
 */
interface AnalyticsConnector {
    fun registerAnalyticsConnectorListener(listener: AnalyticsConnectorListener)
    fun onEventTriggered(event: Event)
}

internal class AnalyticsConnectorImpl : AnalyticsConnector {
    /**
     * Copy-on-write, so a listener can register during a dispatch while that dispatch keeps its
     * snapshot; a listener added twice is called twice.
     */
    private val listeners = CopyOnWriteArrayList<AnalyticsConnectorListener>()

    override fun registerAnalyticsConnectorListener(listener: AnalyticsConnectorListener) {
        listeners.add(listener)
    }

    override fun onEventTriggered(event: Event) {
        // Only the Event overload of the listener is called here.
        listeners.forEach { it.onEventTriggered(event) }
    }
}
