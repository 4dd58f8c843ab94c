/*
 * Wraps the log database in RxJava calls: inserts, a purge of logs older than five days, and reads
 * of unsent logs and their count. Inserts go through the Room DAO, while the purge and both reads
 * use hand-written SQL with Room's statement, cursor and query-pool helpers. The reads decode JSON
 * columns with the same Moshi adapters that the type converters hold, so stored text and rebuilt
 * objects match. No method here changes a row's isSent flag after insert.
 */
package co.brimevio.plus.logcollection.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import co.brimevio.plus.internal.ioThread
import co.brimevio.plus.utils.TimeUtils
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

/**
 * Each instance opens its own Room database on "brimevio_logs.db". The methods below do nothing until
 * subscribed, and then run on ioThread().
 */
class LogRepository @Inject constructor(context: Context) {
    val database: LogCollectionDatabase =
        Room.databaseBuilder(context, LogCollectionDatabase::class.java, "brimevio_logs.db").build()

    /**
     * Kept for their Moshi adapters, which getUnsentLogs calls directly.
     */
    private val stringListConverter = StringListConverter()
    private val logErrorConverter = LogErrorConverter()
    private val mapConverter = MapConverter()

    fun cleanOldLogs(): Completable {
        return Completable.fromCallable {
            database.assertNotSuspendingTransaction()
            // Deletes logs stored for longer than the given age
            val statement = database.compileStatement("DELETE FROM logs WHERE time < ? - ?")
            // SQLite does the subtraction: with now at 1,000,000,000 ms the cutoff is
            // 1,000,000,000 - 432,000,000 = 568,000,000, and every row with an older time is
            // deleted.
            statement.bindLong(1, TimeUtils.nowMillis())
            // Five days, in milliseconds
            statement.bindLong(2, 432000000L)
            // If executeUpdateDelete throws, setTransactionSuccessful is skipped, so
            // endTransaction rolls the delete back and the Completable emits the error.
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
                // The statement is closed only after the transaction has ended, whether the delete
                // succeeded or failed.
                statement.close()
            }
        }
            .subscribeOn(ioThread())
    }

    fun insertLog(log: LogEntity?): Completable {
        return Completable.fromCallable { database.logDao().insert(log) }
            .subscribeOn(ioThread())
    }

    fun insertLogList(logs: MutableList<LogEntity>): Completable {
        // The list is copied into an array for the vararg call, so all its rows go to Room in one
        // insert call; an empty list passes no rows.
        return Completable.fromCallable { database.logDao().insert(*logs.toTypedArray()) }
            .subscribeOn(ioThread())
    }

    fun getUnsentLogs(): Single<MutableList<LogEntity>> {
        return Single.fromCallable<MutableList<LogEntity>> {
            // The query has no ORDER BY, so SQLite decides which unsent rows come back; with 55
            // unsent rows, one call returns 40 of them.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM logs WHERE isSent=0 LIMIT ?", 1)
            // Maximum number of logs read at once
            query.bindLong(1, 40L)
            database.assertNotSuspendingTransaction()
            val cursor = DBUtil.query(database, query, false, null)
            try {
                val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                val messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message")
                val timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time")
                val tagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tags")
                val levelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "level")
                val errorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "error")
                val logDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logData")
                val isSentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSent")
                // cursor.count is at most 40 here, so the list is sized once up front.
                val logs = ArrayList<LogEntity>(cursor.count)
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(idIndex)
                    val message = cursor.getString(messageIndex)
                    val time = cursor.getLong(timeIndex)
                    val tagsJson = cursor.getString(tagsIndex)
                    // Same rule as the type converters: null or empty text becomes null, otherwise
                    // the JSON is parsed, so ["net","ui"] becomes a two-item list.
                    val tags = if (tagsJson.isNullOrEmpty()) null
                        else stringListConverter.stringListAdapter.fromJson(tagsJson) as MutableList<String>?
                    val level = cursor.getString(levelIndex)
                    val errorJson = cursor.getString(errorIndex)
                    val error = if (errorJson.isNullOrEmpty()) null
                        else logErrorConverter.logErrorAdapter.fromJson(errorJson)
                    val logDataJson = cursor.getString(logDataIndex)
                    val logData = if (logDataJson.isNullOrEmpty()) null
                        else mapConverter.mapAdapter.fromJson(logDataJson) as MutableMap<String, String?>?
                    val isSent = cursor.getInt(isSentIndex) != 0
                    logs.add(LogEntity(id, message, time, tags, level, error, logData, isSent))
                }
                logs
            } finally {
                // Runs on success or exception; releasing the query returns it to Room's pool for
                // reuse.
                cursor.close()
                query.release()
            }
        }
            .subscribeOn(ioThread())
    }

    fun getUnsentCount(): Single<Int> {
        return Single.fromCallable {
            // The SQL has no placeholders, so no bind arguments are reserved.
            val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM logs WHERE isSent=0", 0)
            database.assertNotSuspendingTransaction()
            val cursor = DBUtil.query(database, query, false, null)
            try {
                // COUNT(*) yields one row even on an empty table, so the 0 fallback only covers a
                // cursor with no rows.
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            } finally {
                cursor.close()
                query.release()
            }
        }
            .subscribeOn(ioThread())
    }
}
