/*
 * Stores draft records in draft_table through Room and reads them back as TableModels.Draft
 * objects. The constructor builds one insert-or-replace adapter, one delete-by-id adapter and one
 * update-by-id adapter, each bound to the shared RoomDatabase and reused on every call. Each write
 * method opens a transaction, runs its adapter and commits, while getDrafts runs a plain SELECT
 * and maps every cursor row to a new Draft. Write methods and reads share the same database
 * handle, so they see each other's committed changes.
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
public final class AppDaoDraftDao_Impl extends AppDao.DraftDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TableModels.Draft> __insertionAdapterOfDraft;

  private final EntityDeletionOrUpdateAdapter<TableModels.Draft> __deletionAdapterOfDraft;

  private final EntityDeletionOrUpdateAdapter<TableModels.Draft> __updateAdapterOfDraft;

  public AppDaoDraftDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDraft = new EntityInsertionAdapter<TableModels.Draft>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a Draft whose id is still 0 is written without a
        // chosen id (e.g. id 0 binds NULL, id 7 binds 7), while OR REPLACE lets a row that
        // conflicts on a key be overwritten instead of failing.
        return "INSERT OR REPLACE INTO `draft_table` (`message`,`title`,`id`,`messageLink`) VALUES (?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableModels.Draft value) {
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
    this.__deletionAdapterOfDraft = new EntityDeletionOrUpdateAdapter<TableModels.Draft>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `draft_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableModels.Draft value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfDraft = new EntityDeletionOrUpdateAdapter<TableModels.Draft>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched, so parameter 5 repeats it for the WHERE clause; when no
        // row has that id nothing changes, and OR ABORT stops the statement on a constraint
        // conflict.
        return "UPDATE OR ABORT `draft_table` SET `message` = ?,`title` = ?,`id` = ?,`messageLink` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableModels.Draft value) {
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
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM draft_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TableModels.Draft draft) {
    // Marking the transaction successful only after the adapter returns means an exception skips
    // the commit, so endTransaction in the finally block rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDraft.insert(draft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TableModels.Draft draft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the draft's id into the DELETE; a draft whose id matches no row deletes
      // nothing.
      __deletionAdapterOfDraft.handle(draft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TableModels.Draft draft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDraft.handle(draft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TableModels.Draft> getDrafts() {
    final String _sql = "SELECT * FROM draft_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Columns are looked up by name once before the loop, and getColumnIndexOrThrow throws if the
    // table lacks one of them.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "messageLink");
      // The list is sized from the row count, so an empty table yields an empty list rather than
      // null.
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
        // id is read with getInt, so only the low 32 bits of a stored value reach the field.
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
      // The cursor is closed and the query object returned to its pool even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because every column maps directly to a String or integer field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
