/*
 * Tells whether Google Play services report SUCCESS for this context; any other result code, or an
 * exception from the check, yields false.
 */
package co.brimevio.plus.fcm

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object GmsAvailabilityChecker {
    /**
     * A failing check counts as unavailable.
     */
    fun isGmsAvailable(context: Context): Boolean = try {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    } catch (e: Exception) {
        false
    }
}
