/*
 * Supplies the FCM group of debug commands and runs them. getCommands maps menu labels to command
 * ids. handleCommand sends each id to a token read, a fetch, a details log or a token deletion,
 * and each of these reports only through Plog. The subscriptions are fire-and-forget and are not
 * kept, so results appear only in the log.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.internal.DebugCommandProvider
import co.brimevio.plus.internal.DebugInput
import co.brimevio.plus.internal.cpuThread
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.subscribeBy
import io.reactivex.Single
import javax.inject.Inject

class FcmDebugCommands @Inject constructor(
    val fcmManifest: FcmTokenParser,
    val fcmClient: FcmClient,
    val fcmTokenStore: FcmTokenStore
    ) : DebugCommandProvider {

    companion object {
        const val COMMAND_FCM_TOKEN_VALUE = "fcm_token_value"
        const val COMMAND_FCM_TOKEN_FETCH = "fcm_token_fetch"
        const val COMMAND_LOG_FCM = "log_fcm"
        const val COMMAND_REVOKE_FCM = "revoke_fcm"
    }

    override fun getCommands() = mapOf("FCM" to mapOf(
        "Log FCM Details" to COMMAND_LOG_FCM,
        "Revoke FCM Token" to COMMAND_REVOKE_FCM,
        "Get cached token" to COMMAND_FCM_TOKEN_VALUE,
        "Fetch token" to COMMAND_FCM_TOKEN_FETCH
    ))


    /**
     * Returns true for every recognised id, even though its async work may fail later; unknown ids
     * return false.
     */
    override fun handleCommand(commandId: String, input: DebugInput): Boolean {
        when (commandId) {
            COMMAND_FCM_TOKEN_VALUE -> Plog.debug("FCM", "FCM token", "Token" to fcmTokenStore.token)
            COMMAND_FCM_TOKEN_FETCH -> {
                fcmTokenStore.fetchToken()
                    .onErrorReturnItem("")
                    .subscribeOn(cpuThread())
                    .subscribeBy(onSuccess = {
                        Plog.debug("FCM", "FCM token fetched", "Token" to fcmTokenStore.token)
                    })
            }
            COMMAND_LOG_FCM -> {
                // Each source turns its error into an empty string, so one failure does not stop
                // the zip. ZipResultMapper keys the results by position, with the token first.
                Single.zip(
                    listOf(
                        fcmTokenStore.fetchToken().onErrorReturnItem(""),
                        fcmTokenStore.fetchInstanceId().onErrorReturnItem("")),
                    ZipResultMapper)
                    .subscribeOn(ioThread())
                    .observeOn(cpuThread())
                    .subscribeBy(onSuccess = {
                        Plog.debug("Debug", "Fcm details",
                            "Sender Id" to fcmManifest.senderId.orEmpty(),
                            "Fcm Token" to it["token"],
                            "Instance id" to it["instance_id"])
                    })
            }
            COMMAND_REVOKE_FCM -> {
                // Captured before deletion so the success log can show which token was revoked.
                val previousToken = fcmTokenStore.token
                fcmClient.firebaseMessaging().subscribeBy(
                    onError = DeleteTokenFailureLogger,
                    onSuccess = {firebaseMessaging ->
                        firebaseMessaging.deleteToken()
                            .addOnSuccessListener(RevokeTokenSuccessListener(this, previousToken))

                    }
                )
            }
            else -> return false
        }
        return true
    }
}
