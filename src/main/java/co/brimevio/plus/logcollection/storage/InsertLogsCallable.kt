/*
 * Inserts the given list of LogEntity rows with a single vararg DAO insert call when invoked.
 */
package co.brimevio.plus.logcollection.storage

import java.util.concurrent.Callable

internal class InsertLogsCallable(
    internal val dbProvider: LogDatabaseProvider,
    internal val logs: List<LogEntity>
) : Callable<Unit> {
    override fun call() {
        dbProvider.database.logDao().insert(*logs.toTypedArray())
    }
}
