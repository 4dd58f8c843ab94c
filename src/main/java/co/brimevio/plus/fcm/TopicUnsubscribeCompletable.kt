/*
 * Source for Completable.create that unsubscribes from one FCM topic, then completes or errors
 * through the listener when the Firebase task finishes.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.utils.log.Plog
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal class TopicUnsubscribeCompletable(
        val unsubscription: FcmCourier.TopicUnsubscription,
        val messaging: FirebaseMessaging)
    : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        Plog.trace("FCM", "Unsubscribing from topic ${unsubscription.topic}")
        // Disposing the Completable does not cancel this Firebase call, because no cancellable is
        // set. Disposing only makes the emitter ignore the listener's later signal.
        messaging.unsubscribeFromTopic(unsubscription.topic)
                .addOnCompleteListener(UnsubscribeCompleteListener(emitter))
    }
}
