/*
 * Implements the empty MessageDeletedDao contract: it keeps the database it is given, runs no
 * queries and needs no type converters.
 */
package plus.database;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDao_MessageDeletedDao_Impl extends AppDao.MessageDeletedDao {
  private final RoomDatabase db;

  public AppDao_MessageDeletedDao_Impl(RoomDatabase __db) {
    this.db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
