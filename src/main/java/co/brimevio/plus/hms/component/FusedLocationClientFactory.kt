/*
 * Supplies the HMS fused location provider client through dependency injection, built from the
 * context the injected provider returns on each call, and fails with a NullPointerException if the
 * library returns null.
 */
package co.brimevio.plus.hms.component

import android.content.Context
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationServices
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class FusedLocationClientFactory(val module: HmsModule, val contextProvider: Provider<Context>) : Factory<FusedLocationProviderClient> {
    override fun get(): FusedLocationProviderClient {
        val context = contextProvider.get()
        return Preconditions.checkNotNull(LocationServices.getFusedLocationProviderClient(context), "Cannot return null from a non-@Nullable @Provides method")
    }
}
