/*
 * Supplies the Room plumbing behind WordRoomDatabase. createOpenHelper wires a version-1 delegate
 * into the SQLite open helper, which creates, validates, migrates and opens word_table and passes
 * lifecycle events on to the registered callbacks. createInvalidationTracker watches word_table so
 * observers learn of changes, and clearAllTables empties it. wordDao lazily builds one WordDaoImpl
 * bound to this database. onOpen stores the opened database and starts invalidation tracking
 * before any callback sees it.
 */
package com.norvolix.knowledgeAll.database;

import app.words.data.WordDao;
import app.words.data.WordDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WordRoomDatabase_Impl extends WordRoomDatabase {
  public volatile WordDao _wordDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. The two hash strings after the delegate are the identity
    // hashes the helper compares with the one stored in room_master_table to detect a schema
    // mismatch.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Creates the tables
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match the ones checked in onValidateSchema(). A change here without the same change
        // there makes every open fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `word_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Contents` TEXT, `Froms` TEXT, `Links` TEXT, `summary` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the current identity hash so a later open can confirm the file matches this
        // schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b32e9a4557d8f47c0269ba7b8ffb3f35')");
      }

      // Drops the tables and notifies the callbacks of the destructive migration
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `word_table`");
        // Callbacks are optional, so a null list simply skips notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Notifies the callbacks that the database was created
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Keeps the opened database and notifies the callbacks
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected schema of word_table with the existing one
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsWord_table = new HashMap<String, TableInfo.Column>(5);
        // Arguments are name, SQL type, not-null, primary-key position (1 for the single key
        // column, 0 otherwise), default value and where the column info came from; only id is
        // not-null.
        _columnsWord_table.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsWord_table.put("Contents", new TableInfo.Column("Contents", "TEXT", false, 0, null, 1));
        _columnsWord_table.put("Froms", new TableInfo.Column("Froms", "TEXT", false, 0, null, 1));
        _columnsWord_table.put("Links", new TableInfo.Column("Links", "TEXT", false, 0, null, 1));
        _columnsWord_table.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWord_table = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWord_table = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWord_table = new TableInfo("word_table", _columnsWord_table, _foreignKeysWord_table, _indicesWord_table);
        final TableInfo _existingWord_table = TableInfo.read(_db, "word_table");
        // A mismatch in any column, foreign key or index fails the open with a message showing the
        // expected and the found table.
        if (! _infoWord_table.equals(_existingWord_table)) {
          return new RoomOpenHelper.ValidationResult(false, "word_table(com.norvolix.knowledgeAll.utils.book).\n"
                  + " Expected:\n" + _infoWord_table + "\n"
                  + " Found:\n" + _existingWord_table);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b32e9a4557d8f47c0269ba7b8ffb3f35", "e2ab8e06b8f73defede73e6620e09e32");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The configured factory builds the actual SQLite helper, with the RoomOpenHelper above as its
    // lifecycle callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow or view tables exist, so only word_table is tracked for change notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "word_table");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `word_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so the checkpoint happens even after a failed delete. VACUUM is
      // skipped while an outer transaction is still open, because SQLite refuses to vacuum inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public WordDao wordDao() {
    // Double-checked creation: the volatile read avoids locking once the DAO exists, and the
    // second check under the lock keeps two threads from creating two instances.
    if (_wordDao != null) {
      return _wordDao;
    } else {
      synchronized(this) {
        if(_wordDao == null) {
          _wordDao = new WordDaoImpl(this);
        }
        return _wordDao;
      }
    }
  }
}
