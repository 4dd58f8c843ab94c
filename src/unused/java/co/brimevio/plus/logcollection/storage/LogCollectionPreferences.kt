package co.brimevio.plus.logcollection.storage

import android.content.Context
import android.content.SharedPreferences

import javax.inject.Inject

class LogCollectionPreferences @Inject constructor(context: Context) {
    /**
     * Private to this app, kept in the "brimevio_log_collection" file.
     */
    val preferences: SharedPreferences =
            context.getSharedPreferences("brimevio_log_collection", Context.MODE_PRIVATE)
}
