/*
 * Implements ShopTableDAO for the near_by_marked_users table. clearExpiredNearByMarkedUsers
 * deletes rows whose expire_time is before a given instant, and getMarkedNearByusers maps every
 * row into a NearByMarkedUsers with user_id and expire_time. The delete reuses one cached
 * statement, acquired per call and released in finally. The no-argument purge inherited from the
 * abstract class calls it with the current time.
 */
package plus.database;

import android.database.Cursor;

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
public final class AppDao_ShopTableDAO_Impl extends AppDao.ShopTableDAO {
  private final RoomDatabase db;

  // Cached DELETE with one placeholder for the cutoff time.
  private final SharedSQLiteStatement __preparedStmtOfClearExpiredNearByMarkedUsers;

  public AppDao_ShopTableDAO_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__preparedStmtOfClearExpiredNearByMarkedUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM near_by_marked_users WHERE expire_time < ?";
        return _query;
      }
    };
  }

  @Override
  public void clearExpiredNearByMarkedUsers(long now) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearExpiredNearByMarkedUsers.acquire();
    int _argIndex = 1;
    // With now = 1000, a row expiring at 999 is deleted and one expiring at 1000 stays, because
    // the test is strictly less than.
    _stmt.bindLong(_argIndex, now);
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfClearExpiredNearByMarkedUsers.release(_stmt);
    }
  }

  @Override
  public List<TableModels.ShopDataModels.NearByMarkedUsers> getMarkedNearByusers() {
    final String _sql = "SELECT * FROM near_by_marked_users";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Columns are found by name; getColumnIndexOrThrow throws if the table lacks either one.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      // Sized to the row count; an empty table gives an empty list.
      final List<TableModels.ShopDataModels.NearByMarkedUsers> _result = new ArrayList<TableModels.ShopDataModels.NearByMarkedUsers>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TableModels.ShopDataModels.NearByMarkedUsers _item;
        _item = new TableModels.ShopDataModels.NearByMarkedUsers();
        _item.user_id = _cursor.getLong(_cursorIndexOfUserId);
        _item.expire_time = _cursor.getLong(_cursorIndexOfExpireTime);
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
