/*
 * Sends a captured RemoteMessage through HmsMessaging each time it accepts a Disposable, which is
 * the argument RxJava passes to subscription callbacks such as doOnSubscribe.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.utils.log.Plog
import com.huawei.hms.push.RemoteMessage
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class HmsSendConsumer(
        private val router: HmsMessageRouter,
        private val message: RemoteMessage) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        val messaging = router.hmsServiceManager.getHmsMessaging()
        // When HMS is unavailable the message is only logged and not sent, and no error is raised.
        if (messaging == null) {
            Plog.debug("Messaging", "HMS", "HmsMessaging is not available. Will not send the message", "messageId" to message.messageId)
            return
        }
        Plog.debug("Messaging", "HMS", "Remote Message Sent", "messageId" to message.messageId)
        messaging.send(message)

    }
}
