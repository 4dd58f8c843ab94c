/*
 * CourierLounge keeps couriers by courierId, replacing one registered under the same id.
 * PostOffice.flush skips a courier whose registrationState is UNAVAILABLE and packs parcels up to
 * maxParcelSize. It then calls getParcelData and sendParcel for each parcel, sending the parcel
 * without extra entries if getParcelData fails. DeviceIdHelper blocks on advertisingId of each
 * inbound courier in turn.
 */
package co.brimevio.plus.messaging

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * A push transport. Inbound couriers hand received parcels to PostOffice.onInboundParcelReceived;
 * outbound couriers send UpstreamParcels with the parcel id as the transport message id and report
 * the result through PostOffice.onParcelAck / onParcelError.
 */
interface Courier {
    val courierId: String

    /** The most bytes of message JSON one parcel may carry through this courier. */
    val maxParcelSize: Int

    val registrationState: RegistrationState

    fun sendParcel(parcel: UpstreamParcel): Completable
    fun subscribeTopic(topic: String): Completable
    fun unsubscribeTopic(topic: String): Completable
    fun observeRegistrationState(): Observable<RegistrationState>
    fun revalidateRegistrationState(): Single<RegistrationState>
    fun onTokenSyncing()
    fun onTokenSynced()
    fun getRegistrationData(): Single<Map<String, Any>>

    /** Entries every upstream parcel of this courier carries, e.g. "token" and "instance_id". */
    fun getParcelData(): Single<Map<String, Any>>
    fun advertisingId(context: Context): Single<String>
}
