/*
 * Hands one received message to the handler; the returned handled flag is ignored.
 */
package co.brimevio.plus.hms

import com.huawei.hms.push.RemoteMessage

class InboundMessageTask(private val handler: HmsHandler, private val message: RemoteMessage) : () -> Unit {
    override fun invoke() {
        handler.onMessageReceived(message)
    }
}
