/*
 * Runs when the debug token deletion succeeds. It logs the sender id from the parent's parser
 * together with the token captured before deletion.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.utils.log.Plog
import com.google.android.gms.tasks.OnSuccessListener

class RevokeTokenSuccessListener(
        val parent: FcmDebugCommands,
        val previousToken: String) : OnSuccessListener<Void?> {
    override fun onSuccess(result: Void?) {
        Plog.debug("Debug", "Fcm token revoked",
                "Sender Id" to parent.fcmManifest.senderId.orEmpty(),
                "Previous Token" to previousToken
        )
    }
}
