/*
 * Keeps feed entries in feed_table, each a user_id with an integer date. The constructor prepares
 * a replace-on-conflict insert, a delete keyed by user_id and a shared delete-all statement.
 * insert returns the new row id, clearFeeds empties the table through the shared statement, and
 * getFeeds reads back at most 200 entries. Every call asserts it is not inside a suspending
 * transaction before touching the database.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDao_FeedDao_Impl extends AppDao.FeedDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter __insertionAdapterOfFeed;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFeed;

  private final SharedSQLiteStatement __preparedStmtOfClearFeeds;

  public AppDao_FeedDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // Both columns are bound as integers, so no null handling is needed, and with OR REPLACE a
    // clash on a unique or primary-key column replaces the existing row instead of failing.
    this.__insertionAdapterOfFeed = new EntityInsertionAdapter<plus.database.TableModels.Feed>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `feed_table` (`user_id`,`date`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, plus.database.TableModels.Feed value) {
        stmt.bindLong(1, value.user_id);
        stmt.bindLong(2, value.date);
      }
    };
    // Matches on user_id alone, so every row carrying that user_id is removed in one call.
    this.__deletionAdapterOfFeed = new EntityDeletionOrUpdateAdapter<plus.database.TableModels.Feed>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `feed_table` WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, plus.database.TableModels.Feed value) {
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
  public long insert(plus.database.TableModels.Feed dr) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // insertAndReturnId yields SQLite's row id for the inserted row, and it is returned only
      // after setTransactionSuccessful has been reached.
      long _result = __insertionAdapterOfFeed.insertAndReturnId(dr);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clearFeeds() {
    db.assertNotSuspendingTransaction();
    // The statement is taken from the shared slot before the transaction and handed back only
    // after endTransaction, so a concurrent caller gets a separate statement rather than this one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFeeds.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfClearFeeds.release(_stmt);
    }
  }

  @Override
  public List<TableModels.Feed> getFeeds() {
    // LIMIT 200 without ORDER BY caps the result but leaves the choice of rows to SQLite; with 350
    // stored entries the list holds 200, and with none it is empty.
    final String _sql = "SELECT * FROM feed_table LIMIT 200";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<TableModels.Feed> _result = new ArrayList<TableModels.Feed>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TableModels.Feed _item;
        _item = new TableModels.Feed();
        _item.user_id = _cursor.getLong(_cursorIndexOfUserId);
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
    return Collections.emptyList();
  }
}
