/*
 * Declares the Room DAO contracts as static nested abstract classes for cache, drafts, feeds,
 * local folders, locked dialogs and nearby marked users, plus four with no methods. Room turns the
 * annotations on the abstract methods into SQL. The two concrete methods build on them: one wraps
 * a read-modify-write of a folder, the other supplies the current time. The @Insert methods here
 * use REPLACE, so inserting a row whose key already exists overwrites it.
 */
package plus.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

/**
 * The DAOs of RoomStorage; each AppDao_XDao_Impl implements the abstract methods of X.
 */
public class AppDao {

    @Dao
    public static abstract class CacheDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        public abstract void insertCache(TableModels.CacheEntity cache);

        /**
         * LIMIT 1 returns a single row, or null when no row has that link.
         */
        @Query("SELECT * FROM cache_table WHERE link = :link LIMIT 1")
        public abstract TableModels.CacheEntity getCachedResponse(String link);
    }

    @Dao
    public static abstract class DraftDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        public abstract void insert(TableModels.Draft dr);

        @Delete
        public abstract void delete(TableModels.Draft dr);

        @Update
        public abstract void update(TableModels.Draft dr);

        @Query("SELECT * FROM draft_table")
        public abstract List<TableModels.Draft> getDrafts();
    }

    @Dao
    public static abstract class FeedDao {
        /**
         * Returns the row id of the inserted or replaced feed.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        public abstract long insert(TableModels.Feed dr);

        @Query("DELETE FROM feed_table")
        public abstract void clearFeeds();

        /**
         * Returns at most 200 rows; without ORDER BY, SQLite does not promise which 200 or in what
         * order.
         */
        @Query("SELECT * FROM feed_table LIMIT 200")
        public abstract List<TableModels.Feed> getFeeds();
    }

    @Dao
    public static abstract class LocalFolderDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        public abstract void insert(TableModels.LocalFolder localFolder);

        @Delete
        public abstract void delete(TableModels.LocalFolder draft);

        @Update
        public abstract void update(TableModels.LocalFolder localFolder);

        @Query("DELETE FROM local_folder")
        public abstract void clearFolders();

        @Query("SELECT * FROM local_folder LIMIT 200")
        public abstract List<TableModels.LocalFolder> getLocalFolders();

        @Query("SELECT * FROM local_folder where id = :id limit 1")
        public abstract TableModels.LocalFolder getLocalFolderById(int id);

        @Transaction
        public void removeDialogsFromLocalFolder(List<Long> dialogsToRemove, TableModels.LocalFolder localFolder) {
            if (localFolder.dialogs != null) {
                // removeAll drops every occurrence of each id, so duplicate entries vanish as
                // well.
                localFolder.dialogs.removeAll(dialogsToRemove);
            }
            update(localFolder);
        }
    }

    @Dao
    public static abstract class LockedChatsDao {
        /**
         * REPLACE turns a repeat insert of the same key into an overwrite, which is why one method
         * serves as both insert and update.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        public abstract void insertOrUpdate(TableModels.LockedDialog lockedDialogEntry);

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        public abstract void insertOrUpdateMany(List<TableModels.LockedDialog> lockedDialogs);

        /**
         * Takes a boxed Long, so callers may pass null.
         */
        @Query("DELETE FROM locked_dialog WHERE dialogId = :dialog_id")
        public abstract void delete(Long dialog_id);

        @Query("DELETE FROM locked_dialog")
        public abstract void clear();

        @Query("SELECT dialogId FROM locked_dialog")
        public abstract List<Long> getAll();
    }

    @Dao
    public static abstract class ShopTableDAO {
        /**
         * Rows whose expire_time equals now survive, because the test is strictly less than.
         */
        @Query("DELETE FROM near_by_marked_users WHERE expire_time < :now")
        public abstract void clearExpiredNearByMarkedUsers(long now);

        /**
         * Purges against System.currentTimeMillis, so on this path expire_time is compared as
         * epoch milliseconds.
         */
        public void clearExpiredNearByMarkedUsers() {
            clearExpiredNearByMarkedUsers(System.currentTimeMillis());
        }

        @Query("SELECT * FROM near_by_marked_users")
        public abstract List<TableModels.ShopDataModels.NearByMarkedUsers> getMarkedNearByusers();
    }

    /**
     * Empty contracts: these DAOs declare no queries.
     */
    @Dao
    public static abstract class NotificationDao {
    }

    @Dao
    public static abstract class PendingTaskDao {
    }

    @Dao
    public static abstract class MessageDeletedDao {
    }

    @Dao
    public static abstract class DeletedMessageDao {
    }
}
