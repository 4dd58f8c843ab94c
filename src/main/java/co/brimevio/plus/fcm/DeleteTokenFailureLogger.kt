/*
 * Logs a warning when FirebaseMessaging cannot be obtained for token deletion; it is used as an
 * onError handler.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.utils.log.Plog

object DeleteTokenFailureLogger : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        Plog.warn("Debug", "Failed to retrieve FirebaseMessaging to deleteToken", error)
    }
}
