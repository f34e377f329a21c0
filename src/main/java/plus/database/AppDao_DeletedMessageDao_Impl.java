/*
 * Implements the deleted-message DAO with no database handle, no statements and no type
 * converters.
 */
package plus.database;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDao_DeletedMessageDao_Impl extends AppDao.DeletedMessageDao {
  public AppDao_DeletedMessageDao_Impl() {
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
