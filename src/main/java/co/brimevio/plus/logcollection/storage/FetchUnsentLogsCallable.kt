/*
 * Reads up to BATCH_SIZE (40) rows with isSent 0 and rebuilds each as a LogEntity, decoding the
 * tags, error and logData text columns with the DAO's Moshi adapters. The query comes from Room's
 * pool and must not run inside a suspending transaction. The cursor and query are released in
 * finally whether mapping succeeds or throws. The SQL has no ORDER BY, so rows arrive in whatever
 * order SQLite returns them.
 */
package co.brimevio.plus.logcollection.storage

import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import java.util.concurrent.Callable

/**
 * A [Callable] for fetching unsent logs from the database.
 */
internal class FetchUnsentLogsCallable(
    internal val dbProvider: LogDatabaseProvider
) : Callable<List<LogEntity>> {
    override fun call(): List<LogEntity> {
        val dao = dbProvider.database.logDao() as LogDaoImpl
        val query = RoomSQLiteQuery.acquire("SELECT * FROM logs WHERE isSent=0 LIMIT ?", 1)
        // Binds the LIMIT placeholder, so with 100 unsent rows one call returns 40 of them.
        query.bindLong(1, LogEntity.BATCH_SIZE.toLong())
        dao.database.assertNotSuspendingTransaction()
        val cursor = query(dao.database, query, false, null)
        try {
            // Indexes are looked up once by name, so a missing column throws before any row is
            // mapped.
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val messageIndex = getColumnIndexOrThrow(cursor, "message")
            val timeIndex = getColumnIndexOrThrow(cursor, "time")
            val tagsIndex = getColumnIndexOrThrow(cursor, "tags")
            val levelIndex = getColumnIndexOrThrow(cursor, "level")
            val errorIndex = getColumnIndexOrThrow(cursor, "error")
            val logDataIndex = getColumnIndexOrThrow(cursor, "logData")
            val isSentIndex = getColumnIndexOrThrow(cursor, "isSent")
            // Presizing to the cursor's row count avoids growing the list while rows are added.
            val logs = ArrayList<LogEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val id = cursor.getInt(idIndex)
                val message = cursor.getString(messageIndex)
                val time = cursor.getLong(timeIndex)

                // Empty or missing JSON columns are read as null
                val tagsJson = cursor.getString(tagsIndex)
                // A malformed JSON string makes fromJson throw, which ends the call after the
                // finally block has closed the cursor.
                val tags = if (tagsJson.isNullOrEmpty()) null
                    else dao.tagsJsonAdapters.tagsAdapter.fromJson(tagsJson)

                val level = cursor.getString(levelIndex)

                val errorJson = cursor.getString(errorIndex)
                val error = if (errorJson.isNullOrEmpty()) null
                    else dao.logErrorAdapters.logErrorAdapter.fromJson(errorJson)

                val logDataJson = cursor.getString(logDataIndex)
                val logData = if (logDataJson.isNullOrEmpty()) null
                    else dao.logDataAdapters.logDataAdapter.fromJson(logDataJson)

                // SQLite stores the Boolean as an integer, so any nonzero value reads as true.
                val isSent = cursor.getInt(isSentIndex) != 0
                // The arguments follow the order of LogEntity's constructor parameters.
                logs.add(LogEntity(id, message, time, tags, level, error, logData, isSent))
            }
            return logs
        } finally {
            cursor.close()
            query.release()
        }
    }
}
