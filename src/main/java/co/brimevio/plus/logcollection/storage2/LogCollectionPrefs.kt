/*
 * Exposes an app-private SharedPreferences store for log collection, opened from the injected
 * Context at construction.
 */
package co.brimevio.plus.logcollection.storage2

import android.content.Context
import android.content.SharedPreferences

import javax.inject.Inject

class LogCollectionPrefs @Inject constructor(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("brimevio_log_collection", Context.MODE_PRIVATE)
}
