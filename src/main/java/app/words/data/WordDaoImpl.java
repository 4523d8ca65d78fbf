package app.words.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.Exception;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.ui.helper.FortuneRecord;

/**
 * WordDao as Room's annotation processor generates it: id = timestamp, Contents = source,
 * Froms = body, Links = author, summary = title.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDaoImpl implements WordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FortuneRecord> __insertionAdapterOfFortuneRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public WordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFortuneRecord = new EntityInsertionAdapter<FortuneRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `word_table` (`id`,`Contents`,`Froms`,`Links`,`summary`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FortuneRecord value) {
        stmt.bindLong(1, value.getTimestamp());
        if (value.getSource() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSource());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthor());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM word_table WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FortuneRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFortuneRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<FortuneRecord>> getAllWords() {
    final String _sql = "SELECT * FROM word_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"word_table"}, false, new Callable<List<FortuneRecord>>() {
      @Override
      public List<FortuneRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "Contents");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "Froms");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "Links");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final List<FortuneRecord> _result = new ArrayList<FortuneRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FortuneRecord _item;
            _item = new FortuneRecord();
            _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            _item.setSource(_cursor.getString(_cursorIndexOfSource));
            _item.setBody(_cursor.getString(_cursorIndexOfBody));
            _item.setAuthor(_cursor.getString(_cursorIndexOfAuthor));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
