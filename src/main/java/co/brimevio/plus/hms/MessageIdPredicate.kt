/*
 * Filters HMS events, keeping only those whose messageId equals the id of the captured
 * RemoteMessage.
 */
package co.brimevio.plus.hms

import com.huawei.hms.push.RemoteMessage
import io.reactivex.functions.Predicate

class MessageIdPredicate(private val message: RemoteMessage) : Predicate<HmsBaseException> {
    override fun test(t: HmsBaseException): Boolean {
        return t.messageId == message.messageId
    }
}
