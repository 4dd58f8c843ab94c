/*
 * Maps FirebaseMessaging to a Single of the token built by MessagingTokenSource, which gets this
 * mapper and through it the store.
 */
package co.brimevio.plus.fcm

import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Single
import io.reactivex.functions.Function

class MessagingTokenMapper(val store: FcmTokenStore) : Function<FirebaseMessaging, Single<String>> {
    override fun apply(messaging: FirebaseMessaging): Single<String> {
        return Single.create(MessagingTokenSource(this, messaging))
    }
}
