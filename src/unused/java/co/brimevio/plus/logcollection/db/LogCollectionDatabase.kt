/*
 * Room database at schema version 1 holding only the logs table; its converters store list, map
 * and error fields as JSON text.
 */
package co.brimevio.plus.logcollection.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [LogEntity::class], version = 1, exportSchema = false)
@TypeConverters(
    StringListConverter::class,
    MapConverter::class,
    LogErrorConverter::class
)
abstract class LogCollectionDatabase : RoomDatabase() {
    abstract fun logDao(): LogDao
}
