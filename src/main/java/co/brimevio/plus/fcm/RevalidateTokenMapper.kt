/*
 * Maps FirebaseMessaging to a registration state through RevalidateTokenSource. Any failure goes
 * to RevalidateErrorMapper, which persists UNAVAILABLE and re-emits the error wrapped in
 * FcmTokenException.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.messaging.RegistrationState
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Single
import io.reactivex.functions.Function

class RevalidateTokenMapper(val store: FcmTokenStore) : Function<FirebaseMessaging, Single<RegistrationState>> {
    override fun apply(messaging: FirebaseMessaging): Single<RegistrationState> {
        return Single.create(RevalidateTokenSource(this, messaging))
                .onErrorResumeNext(RevalidateErrorMapper(this))
    }
}
