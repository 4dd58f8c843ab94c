/*
 * Turns a fresh FCM token request into the registration state the SDK should act on, and keeps the
 * stored token current. Each subscription asks FirebaseMessaging for the token, and the completion
 * listener checks the cases in order and emits one result.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Compares FCM's current token with the stored one: a first or changed token is a new
 * registration; the same token keeps the stored state.
 */
class RevalidateTokenSource(
    private val mapper: RevalidateTokenMapper,
    private val messaging: FirebaseMessaging
) : SingleOnSubscribe<RegistrationState> {
    override fun subscribe(emitter: SingleEmitter<RegistrationState>) {
        messaging.token.addOnCompleteListener { task ->
            val store = mapper.store
            // The result is read only for a successful task, so a failed one maps to null and
            // takes the error branch.
            val receivedToken = if (task.isSuccessful) task.result else null
            when {
                receivedToken.isNullOrEmpty() ->
                    emitter.tryOnError(FcmTokenException("Received FCM token was empty", task.exception))
                // Checked before the inequality case, which would also match a blank stored token,
                // so a first token is logged as obtained rather than as invalidated.
                store.token.isBlank() -> {
                    Plog.info.message("FCM token obtained").withTag("FCM")
                        .withData("Token", receivedToken).useLogCatLevel(LogLevel.DEBUG).log()
                    store.updateToken(RegistrationState.NEW_REGISTRATION, receivedToken)
                    emitter.onSuccess(RegistrationState.NEW_REGISTRATION)
                }
                receivedToken != store.token -> {
                    Plog.warn("FCM", "The saved FCM token has been invalidated, using new token",
                        "Old Token" to store.token, "New Token" to receivedToken)
                    store.updateToken(RegistrationState.NEW_REGISTRATION, receivedToken)
                    emitter.onSuccess(RegistrationState.NEW_REGISTRATION)
                }
                else -> {
                    Plog.debug("FCM", "Token state unchanged")
                    // Emits the stored state unchanged, so a state set by an earlier run is
                    // reported again.
                    emitter.onSuccess(store.registrationState)
                }
            }
        }
    }
}
