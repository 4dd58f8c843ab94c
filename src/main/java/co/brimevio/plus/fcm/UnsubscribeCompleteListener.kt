package co.brimevio.plus.fcm

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.reactivex.CompletableEmitter

internal class UnsubscribeCompleteListener(private val emitter: CompletableEmitter)
    : OnCompleteListener<Void> {

    /**
     * Use to process the result of a task. This method is invoked when the task completes, whether
     * the task was successful, failed, or canceled.
     */
    override fun onComplete(task: Task<Void>) {
        when {
            // Canceled tasks are not successful, so they error too, possibly with a null cause.
            task.isSuccessful -> emitter.onComplete()
            else -> emitter.tryOnError(FcmCourier.FcmSubscriptionException("Failed", task.exception))
        }
    }

}
