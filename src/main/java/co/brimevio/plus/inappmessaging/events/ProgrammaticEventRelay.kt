/*
 * A hot stream of event names that other code pushes in directly through the public relay.
 */
package co.brimevio.plus.inappmessaging.events

import co.brimevio.plus.utils.rx.BehaviorRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.flowables.ConnectableFlowable
import javax.inject.Inject

class ProgrammaticEventRelay @Inject constructor() {
    val relay: BehaviorRelay<String> = BehaviorRelay.create()
    val flowable: ConnectableFlowable<String> = relay.toFlowable(BackpressureStrategy.BUFFER).publish()

    init {
        // Connected at construction, so each subscriber receives only names accepted after it
        // subscribes.
        flowable.connect()
    }
}
