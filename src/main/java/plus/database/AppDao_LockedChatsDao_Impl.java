/*
 * Implements LockedChatsDao over a RoomDatabase. Writes insert one or many LockedDialog rows
 * through an INSERT OR REPLACE adapter, delete one id or all rows through cached shared
 * statements, and getAll reads every stored id back as a List<Long>. Each write asserts it is not
 * inside a suspending transaction and runs in its own transaction. Shared statements are acquired
 * per call and released in finally.
 */
package plus.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for locked_dialog; each row holds one dialogId.
 */
@SuppressWarnings("unchecked")
public final class AppDao_LockedChatsDao_Impl extends AppDao.LockedChatsDao {
  private final RoomDatabase __db;

  /**
   * Serves both the single insert and the list insert.
   */
  private final EntityInsertionAdapter<TableModels.LockedDialog> __insertionAdapterOfLockedDialog;

  /**
   * Cached DELETE by dialogId; delete acquires it on each call and releases it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Cached DELETE of every row, used by clear.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public AppDao_LockedChatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLockedDialog = new EntityInsertionAdapter<TableModels.LockedDialog>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes repeat inserts of the same dialogId harmless.
        return "INSERT OR REPLACE INTO `locked_dialog` (`dialogId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableModels.LockedDialog value) {
        // Only dialogId is bound, matching the single column named in the query.
        stmt.bindLong(1, value.dialogId);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM locked_dialog WHERE dialogId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM locked_dialog";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final TableModels.LockedDialog lockedDialogEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception from insert skips setTransactionSuccessful, so endTransaction rolls the write
      // back.
      __insertionAdapterOfLockedDialog.insert(lockedDialogEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateMany(final List<TableModels.LockedDialog> lockedDialogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either all entries are stored or none; an empty
      // list writes nothing.
      __insertionAdapterOfLockedDialog.insert(lockedDialogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Long dialog_id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and always released in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and "= NULL" matches no row in SQL, so nothing is deleted.
    if (dialog_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, dialog_id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; on an empty table it changes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<Long> getAll() {
    // Only dialogId is selected, so it is read from column 0.
    final String _sql = "SELECT dialogId FROM locked_dialog";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized to the row count; an empty table gives an empty list.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL dialogId is returned as a null entry in the list.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: a single long column needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
