/*
 * Runs the DAO's pooled delete statement inside a transaction, binding the current time and a span
 * of 432,000,000 ms (five days) as its two parameters.
 */
package co.brimevio.plus.logcollection.storage

import co.brimevio.plus.utils.TimeUtils
import java.util.concurrent.Callable

internal class DeleteOldLogsCallable(
    internal val dbProvider: LogDatabaseProvider
): Callable<Unit> {
    override fun call() {
        val dao = dbProvider.database.logDao() as LogDaoImpl
        val now = TimeUtils.nowMillis()
        dao.database.assertNotSuspendingTransaction()
        val statement = dao.deleteOldLogsStatement.acquire()
        statement.bindLong(1, now)
        // Five days in milliseconds
        statement.bindLong(2, 432_000_000L)
        // The change is committed only if executeUpdateDelete returns normally; otherwise
        // endTransaction rolls it back.
        dao.database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
            // The statement goes back to the DAO's pool even when the delete throws.
            dao.deleteOldLogsStatement.release(statement)
        }
    }
}
