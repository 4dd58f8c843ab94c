/*
 * Turns an HMS subscribe task result into the Rx Completable: success completes the emitter, and
 * failure errors it with HmsSubscriptionException wrapping the task's exception.
 */
package co.brimevio.plus.hms

import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import io.reactivex.CompletableEmitter

internal class SubscribeCompleteListener(private val emitter: CompletableEmitter) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            emitter.onComplete()
        } else {
            emitter.onError((HmsCourier.HmsSubscriptionException("Subscribing HMS to topic failed", task.exception)))
        }
    }
}
