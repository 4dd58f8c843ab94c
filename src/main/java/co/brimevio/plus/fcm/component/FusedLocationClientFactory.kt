/*
 * Dagger-style factory that builds a FusedLocationProviderClient from the provided context each
 * time get() is called.
 */
package co.brimevio.plus.fcm.component

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class FusedLocationClientFactory(
    val module: FcmModule,
    val contextProvider: Provider<Context>
) : Factory<FusedLocationProviderClient> {
    override fun get(): FusedLocationProviderClient {
        val context = contextProvider.get()
        val fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)
        // Keeps the Dagger factory contract: a null client fails here with the standard
        // non-@Nullable message instead of reaching injection sites.
        return Preconditions.checkNotNull(
            fusedLocationProviderClient,
            "Cannot return null from a non-@Nullable @Provides method"
        )
    }
}
