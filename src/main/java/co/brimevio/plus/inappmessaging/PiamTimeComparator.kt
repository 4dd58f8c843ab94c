package co.brimevio.plus.inappmessaging

import co.brimevio.plus.inappmessaging.messages.downstream.PiamMessage
import co.brimevio.plus.utils.TimeUtils

/**
 * Comparator to sort PIAMs by their time in descending order
 */
class PiamTimeComparator : Comparator<PiamMessage> {

    override fun compare(first: PiamMessage, second: PiamMessage): Int {
        val now = TimeUtils.now()
        // A missing time counts as the current moment, so a message without a time sorts ahead of
        // any past timestamp.
        val firstTime = first.time ?: now
        val secondTime = second.time ?: now
        // The arguments are swapped to reverse the order. For example, a first message at 10:00
        // and a second at 11:00 give a positive result, which places the first after the second.
        return secondTime.compareTo(firstTime)
    }

    companion object {
        /**
         * A single shared instance is enough because the comparator holds no state;
         * PiamEventMapper uses it.
         */
        @JvmStatic
        val instance = PiamTimeComparator()
    }
}
