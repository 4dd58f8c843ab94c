/*
 * Publishes the name "on_foreground" as a hot stream, pushed into the relay from the lifecycle's
 * app-opened signal.
 */
package co.brimevio.plus.inappmessaging.events

import co.brimevio.plus.BrimevioLifecycle
import co.brimevio.plus.utils.rx.BehaviorRelay
import co.brimevio.plus.utils.rx.justDo
import io.reactivex.BackpressureStrategy
import io.reactivex.flowables.ConnectableFlowable
import javax.inject.Inject

class ForegroundRelay @Inject constructor(brimevioLifecycle: BrimevioLifecycle) {
    val relay: BehaviorRelay<String> = BehaviorRelay.create()
    val flowable: ConnectableFlowable<String> = relay.toFlowable(BackpressureStrategy.BUFFER).publish()

    init {
        // The stream is connected before the lifecycle hook is attached, so the published flowable
        // is already live when the first name is pushed.
        flowable.connect()
        brimevioLifecycle.onAppOpened.justDo(arrayOf("InAppMessaging")) {
            relay.accept("on_foreground")
        }
    }
}
