/*
 * Persists message drafts in draft_table through insert, delete, update and a full read, keyed by
 * the integer id column. The constructor prepares one adapter for each kind of write plus a shared
 * delete-all statement, all bound to the same database. Each write method wraps its adapter call
 * in a transaction that commits only if the call returns normally, and getDrafts maps every row
 * back into a Draft. Text fields map NULL to null in both directions, while id is handled as a
 * plain number.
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
public final class AppDao_DraftDao_Impl extends AppDao.DraftDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter __insertionAdapterOfDraft;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDraft;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDraft;

  private final SharedSQLiteStatement __preparedStmtOfClearDrafts;

  public AppDao_DraftDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // Binds message, title, id and messageLink to positions 1 to 4 in column order, and with OR
    // REPLACE a nonzero id that already exists overwrites that draft instead of failing.
    this.__insertionAdapterOfDraft = new EntityInsertionAdapter<plus.database.TableModels.Draft>(__db) {
      @Override
      public String createQuery() {
        // an id of 0 becomes NULL so SQLite assigns a new row id
        return "INSERT OR REPLACE INTO `draft_table` (`message`,`title`,`id`,`messageLink`) VALUES (?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, plus.database.TableModels.Draft value) {
        if (value.message == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.message);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        stmt.bindLong(3, value.id);
        if (value.messageLink == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.messageLink);
        }
      }
    };
    // Only the id is bound, so a Draft with just its id set is enough to delete the row, and an id
    // that matches no row deletes nothing without throwing.
    this.__deletionAdapterOfDraft = new EntityDeletionOrUpdateAdapter<plus.database.TableModels.Draft>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `draft_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, plus.database.TableModels.Draft value) {
        stmt.bindLong(1, value.id);
      }
    };
    // The id is bound twice, as the new value at position 3 and as the WHERE key at position 5, so
    // an update never moves a draft to another id, and OR ABORT makes a constraint clash throw and
    // undo this statement.
    this.__updateAdapterOfDraft = new EntityDeletionOrUpdateAdapter<plus.database.TableModels.Draft>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `draft_table` SET `message` = ?,`title` = ?,`id` = ?,`messageLink` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, plus.database.TableModels.Draft value) {
        if (value.message == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.message);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        stmt.bindLong(3, value.id);
        if (value.messageLink == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.messageLink);
        }
        stmt.bindLong(5, value.id);
      }
    };
    this.__preparedStmtOfClearDrafts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM draft_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(plus.database.TableModels.Draft dr) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfDraft.insert(dr);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(plus.database.TableModels.Draft dr) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __deletionAdapterOfDraft.handle(dr);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(plus.database.TableModels.Draft dr) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // A draft with id 0, or one not yet stored, matches no row, so the update changes nothing;
      // it has to be inserted first.
      __updateAdapterOfDraft.handle(dr);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<TableModels.Draft> getDrafts() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite scans the table, and
    // an empty table gives an empty list rather than null.
    final String _sql = "SELECT * FROM draft_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "messageLink");
      // Presizing with getCount avoids regrowth; for example, 12 drafts give a list of capacity 12
      // that is filled in one pass.
      final List<TableModels.Draft> _result = new ArrayList<TableModels.Draft>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TableModels.Draft _item;
        _item = new TableModels.Draft();
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        // id is read without a null check, since every write path binds it with bindLong.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMessageLink)) {
          _item.messageLink = null;
        } else {
          _item.messageLink = _cursor.getString(_cursorIndexOfMessageLink);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The finally block hands the query object back to Room's pool even if a column lookup
      // throws.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
