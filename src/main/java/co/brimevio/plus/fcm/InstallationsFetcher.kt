/*
 * Maps a FirebaseApp to its FirebaseInstallations instance wrapped in a Single, which fits an
 * RxJava flatMap.
 */
package co.brimevio.plus.fcm

import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

object InstallationsFetcher : Function<FirebaseApp, SingleSource<out FirebaseInstallations>> {
    override fun apply(firebaseApp: FirebaseApp): SingleSource<out FirebaseInstallations> {
        return try {
            Single.just(FirebaseInstallations.getInstance(firebaseApp))
        } catch (ex: Exception) {
            Single.error(FirebaseNotInitializedException("Could not fetch iid with the produced FirebaseApp", ex))
        }
    }
}
