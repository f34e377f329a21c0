/*
 * Implements LocalFolderDao over a RoomDatabase. Insert, update and delete go through Room
 * adapters that bind a folder's id, title, pos and dialogs into prepared SQL, and the reads map
 * cursor rows back into new LocalFolder objects. Converter.fromArrayList on write and
 * Converter.fromString on read must stay inverse, or folders come back with different dialogs.
 * Each write asserts it is not inside a suspending transaction and runs in its own transaction;
 * removeDialogsFromLocalFolder instead wraps the inherited logic in one transaction.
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

/**
 * Room DAO for local_folder; the dialogs list is stored as one string via Converter.
 */
@SuppressWarnings("unchecked")
public final class AppDao_LocalFolderDao_Impl extends AppDao.LocalFolderDao {
  /**
   * The database every statement runs against and every transaction is opened on.
   */
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and reused for every insert.
   */
  private final EntityInsertionAdapter<TableModels.LocalFolder> __insertionAdapterOfLocalFolder;

  private final EntityDeletionOrUpdateAdapter<TableModels.LocalFolder> __deletionAdapterOfLocalFolder;

  private final EntityDeletionOrUpdateAdapter<TableModels.LocalFolder> __updateAdapterOfLocalFolder;

  /**
   * Cached DELETE that clearFolders acquires and releases on each call, so the compiled SQL is
   * reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearFolders;

  public AppDao_LocalFolderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalFolder = new EntityInsertionAdapter<TableModels.LocalFolder>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL so SQLite picks a new id; a nonzero id replaces that folder.
        return "INSERT OR REPLACE INTO `local_folder` (`id`,`title`,`pos`,`dialogs`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableModels.LocalFolder value) {
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        // pos is a plain int and is stored as is.
        stmt.bindLong(3, value.pos);
        final String _tmp;
        // A null result from Converter is stored as SQL NULL.
        _tmp = Converter.fromArrayList(value.dialogs);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    // Deletion matches on id only; the title, pos and dialogs of the passed object are ignored.
    this.__deletionAdapterOfLocalFolder = new EntityDeletionOrUpdateAdapter<TableModels.LocalFolder>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `local_folder` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableModels.LocalFolder value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfLocalFolder = new EntityDeletionOrUpdateAdapter<TableModels.LocalFolder>(__db) {
      @Override
      public String createQuery() {
        // Both id placeholders get the same value, so the row keeps its id; OR ABORT fails on
        // constraint clashes instead of replacing.
        return "UPDATE OR ABORT `local_folder` SET `id` = ?,`title` = ?,`pos` = ?,`dialogs` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableModels.LocalFolder value) {
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        stmt.bindLong(3, value.pos);
        final String _tmp;
        _tmp = Converter.fromArrayList(value.dialogs);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // If no row has value.id, the UPDATE touches nothing and raises no error.
        stmt.bindLong(5, value.id);
      }
    };
    this.__preparedStmtOfClearFolders = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_folder";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TableModels.LocalFolder localFolder) {
    // Fails fast when called inside a suspending transaction, which this blocking call must not
    // join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The write commits only if it returns normally; an exception skips
      // setTransactionSuccessful, and endTransaction then rolls it back.
      __insertionAdapterOfLocalFolder.insert(localFolder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TableModels.LocalFolder draft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalFolder.handle(draft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TableModels.LocalFolder localFolder) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocalFolder.handle(localFolder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeDialogsFromLocalFolder(final List<Long> dialogsToRemove,
      final TableModels.LocalFolder localFolder) {
    // Unlike the other writes this has no suspend check; the inherited logic and its writes commit
    // or roll back together.
    __db.beginTransaction();
    try {
      // Nested DAO calls join this outer transaction, so a failure part way leaves the folder
      // unchanged.
      super.removeDialogsFromLocalFolder(dialogsToRemove, localFolder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearFolders() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, after endTransaction, so the
    // statement is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFolders.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFolders.release(_stmt);
    }
  }

  @Override
  public List<TableModels.LocalFolder> getLocalFolders() {
    // Only the first 200 folders are returned.
    final String _sql = "SELECT * FROM local_folder LIMIT 200";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name rather than position; getColumnIndexOrThrow throws if the table
      // lacks one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPos = CursorUtil.getColumnIndexOrThrow(_cursor, "pos");
      final int _cursorIndexOfDialogs = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogs");
      // Sized to the row count up front; an empty table gives an empty list, never null.
      final List<TableModels.LocalFolder> _result = new ArrayList<TableModels.LocalFolder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TableModels.LocalFolder _item;
        _item = new TableModels.LocalFolder();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.pos = _cursor.getInt(_cursorIndexOfPos);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDialogs)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDialogs);
        }
        // The stored string, or null, is turned back into the list by Converter.
        _item.dialogs = Converter.fromString(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TableModels.LocalFolder getLocalFolderById(final int id) {
    // Only the first matching row is read.
    final String _sql = "SELECT * FROM local_folder where id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to a long for binding.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPos = CursorUtil.getColumnIndexOrThrow(_cursor, "pos");
      final int _cursorIndexOfDialogs = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogs");
      final TableModels.LocalFolder _result;
      // When moveToFirst returns false, no row matched.
      if(_cursor.moveToFirst()) {
        _result = new TableModels.LocalFolder();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.pos = _cursor.getInt(_cursorIndexOfPos);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDialogs)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDialogs);
        }
        _result.dialogs = Converter.fromString(_tmp);
      } else {
        // An unknown id yields null, not an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: Converter is called statically, so no converter instance has to be
   * supplied.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
