/*
 * Builds SQLite access through the configured open helper factory. It passes a delegate whose
 * callbacks create or drop the schema and forward lifecycle events to the callbacks given to the
 * database builder. The open step stores the live database and starts invalidation tracking before
 * those callbacks run. clearAllTables and the tracker cover only the logs table.
 */
package co.brimevio.plus.logcollection.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import co.brimevio.plus.logcollection.storage.LogDao;
import co.brimevio.plus.logcollection.storage.LogDaoImpl;

import java.util.HashMap;
import java.util.List;

/**
 * Room's build() loads this class by name. It creates the logs table (version 1) and hands out one
 * LogDaoImpl per database.
 */
public final class LogCollectionDatabase_Impl extends LogCollectionDatabase {
  private volatile LogDao _logDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column order and nullability must match what LogDaoImpl binds. id may arrive as NULL so
        // AUTOINCREMENT assigns it, while time, level and isSent are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `time` INTEGER NOT NULL, `tags` TEXT, `level` TEXT NOT NULL, `error` TEXT, `logData` TEXT, `isSent` INTEGER NOT NULL)");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // The master table records the same identity string that is passed to RoomOpenHelper
        // below, which lets Room detect a schema mismatch when an existing file is opened.
        _db.execSQL(RoomMasterTable.createInsertQuery("f71a97f5c704efaa5f57f70d0ff745c4"));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration: the table is dropped and the callbacks are told before
        // Room recreates the schema.
        _db.execSQL("DROP TABLE IF EXISTS `logs`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // mDatabase is set and the tracker prepared before the builder's callbacks run, so a
        // callback that queries or observes sees a ready database.
        internalInitInvalidationTracker(_db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(_db);
          }
        }
      }
    }, "f71a97f5c704efaa5f57f70d0ff745c4", "f71a97f5c704efaa5f57f70d0ff745c4");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views, so only changes to logs
    // are reported.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "logs");
  }

  @Override
  public void clearAllTables() {
    performClear(false, "logs");
  }

  @Override
  public LogDao logDao() {
    // Double-checked locking on a volatile field. The fast path skips the lock once the DAO
    // exists, and the check inside synchronized stops two threads from building two DAOs.
    if (_logDao != null) {
      return _logDao;
    } else {
      synchronized (this) {
        if (_logDao == null) {
          _logDao = new LogDaoImpl(this);
        }
        return _logDao;
      }
    }
  }
}
