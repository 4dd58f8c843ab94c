/*
 * Wraps FirebaseMessaging's token request as a Single source. On each subscription the completion
 * listener checks the token, updates the store when it differs, and emits it.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.messaging.RegistrationState
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Emits the FCM token. A token other than the stored one is stored as a new registration.
 */
class MessagingTokenSource(
    private val mapper: MessagingTokenMapper,
    private val messaging: FirebaseMessaging
) : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        messaging.token.addOnCompleteListener { task ->
            val token = if (task.isSuccessful) task.result else null
            if (token.isNullOrEmpty()) {
                emitter.tryOnError(FcmTokenException("Could not obtain the FCM token", task.exception))
                // Ends the listener so a failed request never reaches the store or onSuccess.
                return@addOnCompleteListener
            }
            // An unchanged token leaves the stored registration state as it is.
            if (token != mapper.store.token) mapper.store.updateToken(RegistrationState.NEW_REGISTRATION, token)
            emitter.onSuccess(token)
        }
    }
}
