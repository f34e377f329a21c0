package plus.database;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public abstract class AppDao_DeletedMessageDao_Impl extends AppDao.DeletedMessageDao {
  // Abstract with no database field, so no query for this DAO is carried out here.
  public AppDao_DeletedMessageDao_Impl() {
  }

  // No type converters are used.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
