/*
 * Turns a Firebase Task's outcome into a Completable signal: success completes it, while failure
 * or cancellation errors it with FcmSubscriptionException.
 */
package co.brimevio.plus.fcm

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.reactivex.CompletableEmitter

internal class SubscribeCompleteListener(private val emitter: CompletableEmitter)
    : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            emitter.onComplete()
        } else {
            // If the emitter is already disposed, tryOnError drops the error instead of raising it
            // as undeliverable.
            emitter.tryOnError(FcmCourier.FcmSubscriptionException("Failed", task.exception))
        }
    }
}
