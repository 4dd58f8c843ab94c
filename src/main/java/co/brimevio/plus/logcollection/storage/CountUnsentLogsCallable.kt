/*
 * Counts log rows whose isSent flag is 0 by running a raw COUNT query against the database behind
 * the DAO. The query comes from Room's pool and is returned to it when the call ends.
 */
package co.brimevio.plus.logcollection.storage

import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import java.util.concurrent.Callable

internal class CountUnsentLogsCallable(
    internal val dbProvider: LogDatabaseProvider
) : Callable<Int> {
    override fun call(): Int {
        val dao = dbProvider.database.logDao() as LogDaoImpl
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM logs WHERE isSent=0", 0)
        dao.database.assertNotSuspendingTransaction()
        val cursor = query(dao.database, query, false, null)
        try {
            // A COUNT query without GROUP BY yields one row, so the 0 fallback only covers an
            // empty cursor.
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            // Closing in finally frees the cursor and pooled query even if the read throws.
            cursor.close()
            query.release()
        }
    }
}
