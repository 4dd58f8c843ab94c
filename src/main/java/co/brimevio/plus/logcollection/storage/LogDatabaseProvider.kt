package co.brimevio.plus.logcollection.storage

import android.content.Context
import androidx.room.Room
import co.brimevio.plus.logcollection.db.LogCollectionDatabase
import javax.inject.Inject

class LogDatabaseProvider @Inject constructor(context: Context) {
    /**
     * Each provider instance opens its own Room database on "brimevio_logs.db" when it is
     * constructed.
     */
    val database : LogCollectionDatabase =
        Room.databaseBuilder(context, LogCollectionDatabase::class.java, "brimevio_logs.db").build()
}
