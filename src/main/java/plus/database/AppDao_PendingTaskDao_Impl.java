/*
 * Empty implementation of PendingTaskDao; getRequiredConverters reports that no type converters
 * are needed.
 */
package plus.database;

import java.util.Collections;
import java.util.List;

/**
 * No generated queries; behaviour comes only from AppDao.PendingTaskDao.
 */
@SuppressWarnings("unchecked")
public final class AppDao_PendingTaskDao_Impl extends AppDao.PendingTaskDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
