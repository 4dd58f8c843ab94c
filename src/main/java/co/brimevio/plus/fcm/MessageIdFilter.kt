/*
 * Passes only events whose name equals the wrapped RemoteMessage's messageId, such as an
 * IdOnlyMessage.
 */
package co.brimevio.plus.fcm

import com.google.firebase.messaging.RemoteMessage
import io.reactivex.functions.Predicate

class MessageIdFilter(private val message: RemoteMessage) : Predicate<FcmNamedBase> {
    override fun test(event: FcmNamedBase) = event.name == message.messageId
}
