/*
 * Maps an event name to a publisher of at most one message. It emits nothing when settings disable
 * in-app messaging; otherwise it emits the newest stored message that PiamDisplayFilter accepts
 * for that event.
 */
package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

class PiamEventMapper(private val eventSources: PiamEventSources) :
    Function<String, Publisher<PiamMessage>> {
    override fun apply(eventName: String): Publisher<PiamMessage> {
        // Every stored message is filtered and sorted, and firstElement keeps only the top one.
        // For example, two matches timed 09:00 and 11:00 yield the 11:00 message.
        val firstMatch = when {
            !this.eventSources.piamSettings.piamEnabled -> Maybe.empty<PiamMessage>()
            else ->
                Observable.fromIterable<PiamMessage>(this.eventSources.piamMessageStore.getMessages())
                    .filter(PiamDisplayFilter(this.eventSources, eventName))
                    .sorted(PiamTimeComparator.instance)
                    .firstElement()
        }
        // Converting the Maybe to a Flowable supplies the Publisher that the Function type
        // requires.
        return firstMatch.toFlowable()
    }
}
