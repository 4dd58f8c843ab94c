/*
 * Turns analytics event names into a hot stream: a listener registered on the connector feeds a
 * relay, and the relay is published as a buffered flowable.
 */
package co.brimevio.plus.inappmessaging.events

import co.brimevio.plus.analytics.AnalyticsConnector
import co.brimevio.plus.utils.rx.BehaviorRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.flowables.ConnectableFlowable
import javax.inject.Inject

class AnalyticsEventRelay @Inject constructor(private val analyticsConnector: AnalyticsConnector) {
    private val relay: BehaviorRelay<String>
    val flowable: ConnectableFlowable<String>

    init {
        relay = BehaviorRelay.create<String>()
        flowable = relay.toFlowable(BackpressureStrategy.BUFFER).publish()
        analyticsConnector.registerAnalyticsConnectorListener(AnalyticsEventListener(relay))
        // Connecting here starts the flow before anything subscribes, so a late subscriber gets
        // only names emitted after it joins.
        flowable.connect()
    }
}
