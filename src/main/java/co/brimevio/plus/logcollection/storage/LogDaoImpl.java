/*
 * Writes LogEntity rows to the logs table through Room. Each insert binds the entity's fields into
 * one reused INSERT statement, turning tags, error and logData into JSON text with the adapter
 * holders. The whole batch runs in a single transaction. A shared DELETE statement is also
 * prepared for expiring old or sent rows.
 */
package co.brimevio.plus.logcollection.storage;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LogDaoImpl implements LogDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<LogEntity> __insertionAdapterOfLogEntity;

  public final SharedSQLiteStatement deleteOldLogsStatement;

  /**
   * One adapter holder of each kind per DAO, reused for every bound row.
   */
  public final TagsJsonAdapters tagsJsonAdapters = new TagsJsonAdapters();

  public final LogErrorAdapters logErrorAdapters = new LogErrorAdapters();

  public final LogDataAdapters logDataAdapters = new LogDataAdapters();

  public LogDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfLogEntity = new EntityInsertionAdapter<LogEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif binds an id of 0 as NULL, so 0 means no id given; OR REPLACE overwrites any row
        // whose id already exists.
        return "INSERT OR REPLACE INTO `logs` (`id`,`message`,`time`,`tags`,`level`,`error`,`logData`,`isSent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogEntity value) {
        // An entity with id 0 gets a fresh AUTOINCREMENT id; one with id 42 replaces row 42 or
        // creates it.
        stmt.bindLong(1, value.id);
        if (value.message == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.message);
        }
        stmt.bindLong(3, value.time);
        // Empty or missing tags are stored as NULL
        final String _tmp;
        if (value.tags == null || value.tags.isEmpty()) {
          _tmp = null;
        } else {
          _tmp = tagsJsonAdapters.getTagsAdapter().toJson(value.tags);
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // level is NOT NULL in the table, so a null level makes the insert fail and rolls back the
        // whole batch in insert.
        if (value.level == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.level);
        }
        final String _tmp_1;
        // Unlike tags and logData, error has no empty check; any non-null error is serialized.
        if (value.error == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = logErrorAdapters.getLogErrorAdapter().toJson(value.error);
        }
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        // Empty or missing log data is stored as NULL
        final String _tmp_2;
        if (value.logData == null || value.logData.isEmpty()) {
          _tmp_2 = null;
        } else {
          _tmp_2 = logDataAdapters.getLogDataAdapter().toJson(value.logData);
        }
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final int _tmp_3;
        // isSent is stored as 1 or 0, and the expiry query matches isSent=1.
        _tmp_3 = value.isSent ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
      }
    };
    // The deletion adapter is created but not kept
    new EntityDeletionOrUpdateAdapter<LogEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `logs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    // SharedSQLiteStatement compiles this DELETE once and lends the compiled statement out for
    // reuse instead of preparing it on each call.
    this.deleteOldLogsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameters are the current time, then the maximum age. With 10000 and 3000, a row at
        // time 6000 is 4000 old and is deleted. Rows with isSent=1 are deleted whatever their age.
        final String _query = "DELETE FROM logs WHERE ? - time > ? OR isSent=1";
        return _query;
      }
    };
  }

  @Override
  public void insert(LogEntity... logs) {
    // This blocking call must not run inside a suspending transaction; the check fails early in
    // that case.
    database.assertNotSuspendingTransaction();
    // All given entities are written in one transaction, so if any insert throws, none of them are
    // kept.
    database.beginTransaction();
    try {
      // Binds and executes each entity in array order; an empty array commits a transaction that
      // writes nothing.
      __insertionAdapterOfLogEntity.insert(logs);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

}
