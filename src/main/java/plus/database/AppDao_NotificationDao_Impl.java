/*
 * Empty implementation of NotificationDao; getRequiredConverters reports that no type converters
 * are needed.
 */
package plus.database;

import java.util.Collections;
import java.util.List;

/**
 * No generated queries; behaviour comes only from AppDao.NotificationDao.
 */
@SuppressWarnings("unchecked")
public final class AppDao_NotificationDao_Impl extends AppDao.NotificationDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
