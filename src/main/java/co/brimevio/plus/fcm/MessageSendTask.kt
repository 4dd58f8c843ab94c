/*
 * On accept, fetches FirebaseMessaging from the sender's client, moves to the CPU scheduler and
 * sends the stored RemoteMessage. The Disposable argument is not used.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.subscribeBy
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class MessageSendTask(
    private val fcmSender: FcmSender,
    private val remoteMessage: RemoteMessage
) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        // A failed fetch is only logged. The message is dropped, and no error reaches whoever
        // called accept.
        fcmSender.fcmClient.firebaseMessaging()
            .observeOn(cpuThread())
            .subscribeBy(
                onSuccess = { firebaseMessaging ->
                    Plog.debug(
                        "Messaging",
                        "FCM",
                        "Passing remoteMessage to FirebaseMessaging",
                        "messageId" to remoteMessage.messageId
                    )
                    firebaseMessaging.send(remoteMessage)
                },
                onError = {
                    Plog.debug(
                        "Messaging",
                        "FCM",
                        "FcmMessaging is not available. Will not send the message",
                        "messageId" to remoteMessage.messageId
                    )
                }
            )
    }
}
