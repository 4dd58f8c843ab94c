/*
 * Inserts one captured LogEntity through the database's DAO when the callable is invoked.
 */
package co.brimevio.plus.logcollection.storage

import java.util.concurrent.Callable

internal class InsertLogCallable(
    internal val dbProvider: LogDatabaseProvider,
    internal val log: LogEntity
) : Callable<Unit> {
    override fun call() {
        dbProvider.database.logDao().insert(log)
    }
}
