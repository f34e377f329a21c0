/*
 * Declares the Room schema of each account's plus_storage file: the nineteen entity tables from
 * TableModels at version 18, with Converter handling the ArrayList<Long> columns. It also declares
 * the DAO accessors that Room's generated subclass implements. DataStorage builds one instance per
 * account and returns it from getDatabase().
 */
package plus.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * Any change to an entity's columns or keys needs a higher version; because DataStorage builds the
 * database with destructive fallback, moving to that version drops every table, and all stored
 * rows are lost.
 */
@Database(entities = {
        TableModels.ShopDataModels.ProductConfigurationObject.class,
        TableModels.ShopDataModels.CheckedShop.class,
        TableModels.ShopDataModels.RecentSearch.class,
        TableModels.ShopDataModels.Shop.class,
        TableModels.ShopDataModels.Reviews.class,
        TableModels.ShopDataModels.Product.class,
        TableModels.ShopDataModels.ProductLike.class,
        TableModels.ShopDataModels.LinkCache.class,
        TableModels.ShopDataModels.NearByLikedUser.class,
        TableModels.ShopDataModels.NearByMarkedUsers.class,
        TableModels.Draft.class,
        TableModels.LocalFolder.class,
        TableModels.Feed.class,
        TableModels.NotificationModel.class,
        TableModels.LockedDialog.class,
        TableModels.PendingTask.class,
        TableModels.CacheEntity.class,
        TableModels.DeletedMessage.class,
        TableModels.MessageDeleted2.class
}, version = 18, exportSchema = false)
@TypeConverters(Converter.class)
public abstract class RoomStorage extends RoomDatabase {

    // Room generates the bodies of these accessors; each returns the DAO for its group of tables.
    public abstract AppDao.CacheDao cacheDao();

    public abstract AppDao.LockedChatsDao lockedChatsDao();

    public abstract AppDao.ShopTableDAO shopDao();

    public abstract AppDao.LocalFolderDao localFolderDao();

    public abstract AppDao.DraftDao draftDao();

    public abstract AppDao.FeedDao feedDao();

    public abstract AppDao.MessageDeletedDao messageDeletedDao();
}
