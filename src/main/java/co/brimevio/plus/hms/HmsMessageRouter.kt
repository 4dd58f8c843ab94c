/*
 * Holds the collaborators that HMS handling code shares: the post office for inbound parcels and
 * delivery results, the service manager, a relay of send outcome events, and JSON adapters.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.messaging.DownstreamParcel
import co.brimevio.plus.messaging.PostOffice
import co.brimevio.plus.utils.rx.PublishRelay
import com.squareup.moshi.JsonAdapter
import javax.inject.Inject

class HmsMessageRouter @Inject constructor(
        val postOffice: PostOffice,
        private val moshi: BrimevioMoshi,
        val hmsServiceManager: HmsServiceManager) {

    /**
     * HmsPushHandler publishes MessageSentEvent and MessageSendErrorEvent objects here, keyed by
     * message id.
     */
    val eventRelay: PublishRelay<HmsBaseException> = PublishRelay.create()
    /**
     * Both adapters are built from BrimevioMoshi on first use.
     */
    val parcelAdapter: JsonAdapter<DownstreamParcel> by lazy { moshi.adapter(DownstreamParcel::class.java) }
    val anyAdapter: JsonAdapter<Any> by lazy { moshi.adapter(Any::class.java) }
}
