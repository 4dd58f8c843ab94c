/*
 * Maps FirebaseInstallations to a Single built by InstanceIdSource, passing this mapper so the
 * source can reach the store.
 */
package co.brimevio.plus.fcm

import com.google.firebase.installations.FirebaseInstallations
import io.reactivex.Single
import io.reactivex.functions.Function

class InstanceIdMapper(val store: FcmTokenStore) : Function<FirebaseInstallations, Single<String>> {
    override fun apply(instance: FirebaseInstallations): Single<String> {
        return Single.create(InstanceIdSource(this, instance))
    }
}
