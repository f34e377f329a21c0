/*
 * Stores and looks up cached JSON responses keyed by a link string in cache_table. The constructor
 * builds a replace-on-conflict insert adapter and a shared delete statement, both bound to the
 * given database. insertCache runs the insert inside a transaction. getCachedResponse runs a
 * one-row select and maps the cursor back into a CacheEntity, and both public calls first assert
 * they are not inside a suspending transaction.
 */
package plus.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDao_CacheDao_Impl extends AppDao.CacheDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter __insertionAdapterOfCacheEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCache;

  public AppDao_CacheDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // Null fields are bound as SQL NULL rather than empty strings, and with OR REPLACE a row that
    // clashes with an existing one on a unique or primary-key column is deleted and replaced by
    // the new values.
    this.__insertionAdapterOfCacheEntity = new EntityInsertionAdapter<plus.database.TableModels.CacheEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `cache_table` (`link`,`json_response`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, plus.database.TableModels.CacheEntity value) {
        if (value.link == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.link);
        }
        if (value.jsonResponse == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.jsonResponse);
        }
      }
    };
    this.__preparedStmtOfDeleteCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cache_table WHERE link = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertCache(plus.database.TableModels.CacheEntity cache) {
    db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    db.beginTransaction();
    try {
      __insertionAdapterOfCacheEntity.insert(cache);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public TableModels.CacheEntity getCachedResponse(String link) {
    final String _sql = "SELECT * FROM cache_table WHERE link = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null link binds NULL, and since link = NULL is never true in SQL, the query then finds no
    // row and the method returns null.
    if (link == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, link);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfJsonResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "json_response");
      final TableModels.CacheEntity _result;
      // LIMIT 1 gives at most one row; with none, moveToFirst is false and the caller gets null
      // rather than an empty entity.
      if(_cursor.moveToFirst()) {
        _result = new TableModels.CacheEntity();
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _result.link = null;
        } else {
          _result.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfJsonResponse)) {
          _result.jsonResponse = null;
        } else {
          _result.jsonResponse = _cursor.getString(_cursorIndexOfJsonResponse);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a column lookup or mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
