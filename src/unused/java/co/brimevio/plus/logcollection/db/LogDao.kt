/*
 * Room DAO that inserts one or more rows into logs.
 */
package co.brimevio.plus.logcollection.db

import androidx.room.Dao
import androidx.room.Insert

@Dao
interface LogDao {
    @Insert
    fun insert(vararg logs: LogEntity?)
}
