package co.brimevio.plus.logcollection.storage

import androidx.room.Dao

/**
 * JetPack Database access object providing access to log data.
 */
@Dao
interface LogDao {
    fun insert(vararg logs: LogEntity)
}
