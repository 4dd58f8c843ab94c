/*
 * Source for Completable.create that subscribes this app instance to one FCM topic. The attached
 * listener ends the Completable once the Firebase task finishes.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.utils.log.Plog
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal class TopicSubscribeCompletable(
        val subscription: FcmCourier.TopicSubscription,
        val messaging: FirebaseMessaging)
    : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        Plog.trace("FCM", "Subscribing to topic ${subscription.topic}")
        // Each Rx subscription starts a new Firebase call, and the listener runs on the main
        // thread because no executor is given.
        messaging.subscribeToTopic(subscription.topic)
                .addOnCompleteListener(SubscribeCompleteListener(emitter))
    }
}
