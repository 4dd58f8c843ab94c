/*
 * Adapts the asynchronous Firebase installation id lookup into an RxJava Single. Each subscription
 * starts a lookup, and its completion listener either stores the id in the mapper's store and
 * emits it, or emits an FcmTokenException.
 */
package co.brimevio.plus.fcm

import com.google.firebase.installations.FirebaseInstallations
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Emits the Firebase installation id and stores it.
 */
class InstanceIdSource(
    private val mapper: InstanceIdMapper,
    private val installations: FirebaseInstallations
) : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        installations.id.addOnCompleteListener { task ->
            val id = if (task.isSuccessful) task.result else null
            // A failed task, a null id and an empty id all become one error, with the task's
            // exception as cause when there is one.
            if (id.isNullOrEmpty()) {
                emitter.tryOnError(FcmTokenException("Could not obtain the Firebase installation id", task.exception))
            } else {
                mapper.store.fcmInstanceId = id
                emitter.onSuccess(id)
            }
        }
    }
}
