/*
 * Logs a trace line naming the topic when an unsubscribe Completable is subscribed; the Disposable
 * is ignored.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.utils.log.Plog
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class UnsubscribeLogConsumer(private val topic: String) : Consumer<Disposable> {
    override fun accept(t: Disposable?) {
        Plog.trace("Topic", "HMS", "Unsubscribing from topic $topic on Hms courier")
    }
}
