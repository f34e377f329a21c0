/*
 * Stores feed entries in feed_table as user_id and date pairs, inserting or replacing single rows,
 * deleting every row, and reading back a bounded batch. The constructor prepares an
 * insert-or-replace adapter and a shared DELETE statement on the given RoomDatabase. Writes run
 * inside a transaction that commits only when the statement finishes without throwing, and
 * getFeeds maps each cursor row to a new TableModels.Feed.
 */
package plus.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AppDaoFeedDao_Impl extends AppDao.FeedDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TableModels.Feed> __insertionAdapterOfFeed;

  private final SharedSQLiteStatement __preparedStmtOfClearFeeds;

  public AppDaoFeedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeed = new EntityInsertionAdapter<TableModels.Feed>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a row that conflicts on a key be overwritten, so inserting the same key
        // again updates its date instead of failing.
        return "INSERT OR REPLACE INTO `feed_table` (`user_id`,`date`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableModels.Feed value) {
        stmt.bindLong(1, value.user_id);
        stmt.bindLong(2, value.date);
      }
    };
    new EntityDeletionOrUpdateAdapter<TableModels.Feed>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `feed_table` WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableModels.Feed value) {
        stmt.bindLong(1, value.user_id);
      }
    };
    this.__preparedStmtOfClearFeeds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM feed_table";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TableModels.Feed feed) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite rowid of the written row, which is returned only after
      // the transaction is marked successful.
      long _result = __insertionAdapterOfFeed.insertAndReturnId(feed);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearFeeds() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the finally block
    // after it ends, so it returns for reuse whether or not the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFeeds.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFeeds.release(_stmt);
    }
  }

  @Override
  public List<TableModels.Feed> getFeeds() {
    // LIMIT 200 caps the result at 200 rows, and with no ORDER BY SQLite does not define which
    // rows are returned.
    final String _sql = "SELECT * FROM feed_table LIMIT 200";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<TableModels.Feed> _result = new ArrayList<TableModels.Feed>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TableModels.Feed _item;
        _item = new TableModels.Feed();
        _item.user_id = _cursor.getLong(_cursorIndexOfUserId);
        // date is bound with bindLong on insert but read back with getInt, so only its low 32 bits
        // come back.
        _item.date = _cursor.getInt(_cursorIndexOfDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Both columns map directly to numeric fields, so no type converters are required.
    return Collections.emptyList();
  }
}
