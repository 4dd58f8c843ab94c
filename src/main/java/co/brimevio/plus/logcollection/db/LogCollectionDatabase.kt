package co.brimevio.plus.logcollection.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import co.brimevio.plus.logcollection.storage.LogDao
import co.brimevio.plus.logcollection.storage.LogDataAdapters
import co.brimevio.plus.logcollection.storage.LogEntity
import co.brimevio.plus.logcollection.storage.LogErrorAdapters
import co.brimevio.plus.logcollection.storage.TagsJsonAdapters

/**
 * The [Database] holding collected logs.
 * It provides access to the [LogEntity] entries in the database.
 */
@Database(
    entities = [LogEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Converters let Room store the tags list, the error object and the logData map. Version 1 must be
 * raised whenever the logs table shape changes.
 */
@TypeConverters(TagsJsonAdapters::class, LogDataAdapters::class, LogErrorAdapters::class)
abstract class LogCollectionDatabase : RoomDatabase() {
    abstract fun logDao(): LogDao
}
