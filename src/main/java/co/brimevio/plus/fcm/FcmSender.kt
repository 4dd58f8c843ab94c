/*
 * Holds what the FCM send path shares: the post office, the FCM client, a relay of per-message
 * send results, and Moshi adapters for downstream parcels and for arbitrary JSON values.
 */
package co.brimevio.plus.fcm

import co.brimevio.plus.internal.BrimevioMoshi
import co.brimevio.plus.messaging.DownstreamParcel
import co.brimevio.plus.messaging.PostOffice
import co.brimevio.plus.utils.rx.PublishRelay
import com.squareup.moshi.JsonAdapter
import javax.inject.Inject

class FcmSender @Inject constructor(
    val postOffice: PostOffice,
    private val moshi: BrimevioMoshi,
    val fcmClient: FcmClient
) {
    /**
     * Send results of upstream messages, each named by its message id: IdOnlyMessage when sent,
     * MessageSendErrorEvent when failed.
     */
    val eventRelay: PublishRelay<FcmNamedBase> = PublishRelay.create()

    /**
     * Lazy, so each adapter is built from moshi on first use and then reused.
     */
    val parcelAdapter: JsonAdapter<DownstreamParcel> by lazy { moshi.adapter(DownstreamParcel::class.java) }
    val anyAdapter: JsonAdapter<Any> by lazy { moshi.adapter(Any::class.java) }
}
