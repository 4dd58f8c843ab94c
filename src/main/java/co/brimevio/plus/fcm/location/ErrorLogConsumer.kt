/*
 * Logs each Throwable it receives as an error under the FCM tag, through one shared instance.
 */
package co.brimevio.plus.fcm.location

import co.brimevio.plus.utils.log.Plog

import io.reactivex.functions.Consumer

class ErrorLogConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Plog.error("FCM", t)
    }

    companion object {
        val instance = ErrorLogConsumer()
    }

}
