/*
 * Builds the broadcast PendingIntent through which the HMS geofence service delivers triggers to
 * HmsGeofenceReceiver. The intent names the receiver class, this app's package and a fixed action.
 * It keeps request code 1 and FLAG_UPDATE_CURRENT, so every call maps to the same PendingIntent
 * and refreshes its extras.
 */
package co.brimevio.plus.hms.component

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import co.brimevio.plus.hms.geofence.HmsGeofenceReceiver
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class GeofencePendingIntentFactory(val module: HmsModule, val contextProvider: Provider<Context>) : Factory<PendingIntent> {
    override fun get(): PendingIntent {
        val context = contextProvider.get()
        return Preconditions.checkNotNull(Intent(context, HmsGeofenceReceiver::class.java).let {
            it.setPackage(context.packageName)
            it.action = "co.brimevio.plus.hms.ACTION_PROCESS_LOCATION"
            // On Android 12 and later a mutability flag must be given, and a mutable intent lets
            // the service add the geofence data that the receiver reads back.
            PendingIntent.getBroadcast(context, 1, it, PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0))
        }, "Cannot return null from a non-@Nullable @Provides method")
    }
}
