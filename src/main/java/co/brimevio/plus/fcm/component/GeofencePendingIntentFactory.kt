package co.brimevio.plus.fcm.component

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import co.brimevio.plus.fcm.geofence.FcmGeofenceReceiver
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class GeofencePendingIntentFactory(
    val module: FcmModule,
    val contextProvider: Provider<Context>
) : Factory<PendingIntent> {
    override fun get(): PendingIntent {
        val context = contextProvider.get()
        val intent = Intent(context, FcmGeofenceReceiver::class.java)
        // Setting the package keeps the broadcast inside this app.
        intent.`package` = context.packageName
        // Play services fills the geofence event into the intent, so it must be mutable; from API 31
        // that has to be asked for with FLAG_MUTABLE. FLAG_UPDATE_CURRENT reuses any existing intent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Request code 0 and the same target give one shared PendingIntent for every geofence
        // registered with it.
        val broadcast = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            flags
        )
        return Preconditions.checkNotNull(
            broadcast,
            "Cannot return null from a non-@Nullable @Provides method"
        )
    }
}
