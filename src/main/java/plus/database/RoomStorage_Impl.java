/*
 * Room database implementation behind RoomStorage: it defines a 19-table SQLite schema and hands
 * out DAO objects over it. createOpenHelper wraps a RoomOpenHelper, whose delegate creates, drops
 * and checks the tables, inside the open helper built by the configuration's factory. Room then
 * drives the delegate: createAllTables and onCreate on a new file, onPreMigrate around migrations,
 * onValidateSchema before use, and onOpen last. clearAllTables empties every table in one
 * transaction and then compacts the file. Each DAO accessor builds its implementation lazily,
 * once, and shares it with every later caller.
 */
package plus.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The same 19 table names appear, in the same order, in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables. Adding or renaming a table means
 * changing all five together. The schema version passed to the delegate and the identity hash must
 * also change, or existing files will fail validation or skip migration.
 */
public final class RoomStorage_Impl extends RoomStorage {
    /**
     * Cached DAO instances, null until their accessor first runs. They are volatile so the
     * unsynchronized fast-path read in each accessor sees a fully built object that another thread
     * published inside the synchronized block.
     */
    private volatile AppDao.CacheDao _cacheDao;
    private volatile AppDao.DraftDao _draftDao;
    private volatile AppDao.FeedDao _feedDao;
    private volatile AppDao.LocalFolderDao _localFolderDao;
    private volatile AppDao.LockedChatsDao _lockedChatsDao;
    private volatile AppDao.MessageDeletedDao _messageDeletedDao;
    private volatile AppDao.ShopTableDAO _shopTableDAO;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 18 given to the delegate is the schema version. RoomOpenHelper compares it with the
        // version stored in the file to decide between create, migrate or open, so it must rise
        // whenever any table definition below changes.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(18) {
            // Runs only when the file has no schema yet. Every statement uses IF NOT EXISTS, so
            // running it against tables that already exist leaves them and their rows untouched.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The text primary key is declared NOT NULL because SQLite lets non-INTEGER
                // primary key columns hold NULL otherwise. onValidateSchema expects notNull true
                // for section_id, so dropping it here would fail validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `product_configuration_object` (`section_id` TEXT NOT NULL, `fieldsets` TEXT, `hulumarket_custom_fieldsets` TEXT, `test` TEXT, PRIMARY KEY(`section_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `checked_shop` (`channel_id` INTEGER NOT NULL, `exist` INTEGER NOT NULL, `last_checked_time` INTEGER NOT NULL, PRIMARY KEY(`channel_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_search_table` (`search` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`search`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `shop_table` (`channel_id` INTEGER NOT NULL, `data` TEXT, `cache_time` INTEGER NOT NULL, PRIMARY KEY(`channel_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `reviews_table` (`chat_id` INTEGER NOT NULL, `data` TEXT, `cache_time` INTEGER NOT NULL, PRIMARY KEY(`chat_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `product_table` (`channel_id` INTEGER NOT NULL, `data` TEXT, `cache_time` INTEGER NOT NULL, PRIMARY KEY(`channel_id`))");
                // The composite key allows exactly one row per product and chat pair. A second
                // insert for the same pair conflicts, and what happens then depends on the
                // conflict strategy of the DAO doing the insert.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `product_like_table` (`product_id` INTEGER NOT NULL, `chat_id` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`product_id`, `chat_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `link_cache_table` (`hash` INTEGER NOT NULL, `data` TEXT, `key` TEXT, `cache_time` INTEGER NOT NULL, PRIMARY KEY(`hash`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `near_by_liked_user_table` (`user_id` INTEGER NOT NULL, `cache_time` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `near_by_marked_users` (`user_id` INTEGER NOT NULL, `expire_time` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
                // AUTOINCREMENT means SQLite never reuses an id, even after the row holding the
                // highest id is deleted. For example, after ids 1 to 3 are inserted and 3 is
                // deleted, the next draft still gets 4.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `draft_table` (`message` TEXT, `title` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `messageLink` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `local_folder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `pos` INTEGER NOT NULL, `dialogs` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `feed_table` (`user_id` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sent_time` INTEGER NOT NULL, `received_time` INTEGER NOT NULL, `extra` TEXT, `action` TEXT, `title` TEXT, `description` TEXT, `photo` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `locked_dialog` (`dialogId` INTEGER NOT NULL, PRIMARY KEY(`dialogId`))");
                // data is the only BLOB column in the schema. Its type has to stay BLOB here and
                // in the matching validation block.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_task` (`task_id` INTEGER NOT NULL, `data` BLOB, PRIMARY KEY(`task_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cache_table` (`link` TEXT NOT NULL, `json_response` TEXT, PRIMARY KEY(`link`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `deleted_message_table` (`messageIds` TEXT NOT NULL, PRIMARY KEY(`messageIds`))");
                // Rows are keyed by the dialog and message pair. A separate non-unique index on
                // dialog_id is created immediately after the table, and validation expects that
                // index by its exact name.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageDeleted2` (`dialog_id` INTEGER NOT NULL, `message_id` INTEGER NOT NULL, PRIMARY KEY(`dialog_id`, `message_id`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MessageDeleted2_dialog_id` ON `MessageDeleted2` (`dialog_id`)");
                // room_master_table is deliberately missing from dropAllTables, clearAllTables and
                // the invalidation tracker list. It survives destructive migration and only ever
                // holds the one identity row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id keeps a single row. The hash literal must be
                // identical to the first hash passed to RoomOpenHelper after this delegate,
                // because that is the value the stored one is compared with on later opens.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e9bf764724eff2ba41468b060040b710')");
            }

            // Used by destructive migration: it removes every app table but keeps
            // room_master_table, then createAllTables rebuilds the schema. All stored rows are
            // lost, which is why callbacks are told through onDestructiveMigration.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `product_configuration_object`");
                _db.execSQL("DROP TABLE IF EXISTS `checked_shop`");
                _db.execSQL("DROP TABLE IF EXISTS `recent_search_table`");
                _db.execSQL("DROP TABLE IF EXISTS `shop_table`");
                _db.execSQL("DROP TABLE IF EXISTS `reviews_table`");
                _db.execSQL("DROP TABLE IF EXISTS `product_table`");
                _db.execSQL("DROP TABLE IF EXISTS `product_like_table`");
                _db.execSQL("DROP TABLE IF EXISTS `link_cache_table`");
                _db.execSQL("DROP TABLE IF EXISTS `near_by_liked_user_table`");
                _db.execSQL("DROP TABLE IF EXISTS `near_by_marked_users`");
                _db.execSQL("DROP TABLE IF EXISTS `draft_table`");
                _db.execSQL("DROP TABLE IF EXISTS `local_folder`");
                _db.execSQL("DROP TABLE IF EXISTS `feed_table`");
                _db.execSQL("DROP TABLE IF EXISTS `NotificationModel`");
                _db.execSQL("DROP TABLE IF EXISTS `locked_dialog`");
                _db.execSQL("DROP TABLE IF EXISTS `pending_task`");
                _db.execSQL("DROP TABLE IF EXISTS `cache_table`");
                _db.execSQL("DROP TABLE IF EXISTS `deleted_message_table`");
                _db.execSQL("DROP TABLE IF EXISTS `MessageDeleted2`");
                // The callback list is null when none were registered. Each registered callback is
                // notified in list order with the same database handle.
                List list = RoomStorage_Impl.this.mCallbacks;
                if (list != null) {
                    int _size = list.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) RoomStorage_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            // Room calls this after createAllTables on a brand-new file. It does nothing beyond
            // forwarding onCreate to each registered callback, in list order.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                List list = RoomStorage_Impl.this.mCallbacks;
                if (list != null) {
                    int _size = list.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) RoomStorage_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            // Called each time the file is opened, after creation or migration and validation.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored first so RoomDatabase methods can reach the open
                // connection. The invalidation tracker is set up on it before any callback runs,
                // so a callback that writes rows already triggers change notifications.
                RoomStorage_Impl.this.mDatabase = _db;
                RoomStorage_Impl.this.internalInitInvalidationTracker(_db);
                List list = RoomStorage_Impl.this.mCallbacks;
                if (list != null) {
                    int _size = list.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) RoomStorage_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            // Runs before migration steps. It removes Room's FTS sync triggers so migrations can
            // alter tables freely.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Intentionally empty. No table in this schema is an FTS table, so no triggers need
            // recreating after migration.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected shape of each table in turn, reads the real shape from the file,
            // and returns a failure for the first mismatch. Later tables are not checked once one
            // fails. A fully matching file returns a valid result.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The map capacity equals the column count. Column arguments run name, SQL type,
                // not-null flag, primary key position (0 when not part of the key), default value,
                // then a trailing flag that every column here sets to 1.
                HashMap<String, TableInfo.Column> _columnsProductConfigurationObject = new HashMap<>(4);
                _columnsProductConfigurationObject.put("section_id", new TableInfo.Column("section_id", "TEXT", true, 1, null, 1));
                _columnsProductConfigurationObject.put("fieldsets", new TableInfo.Column("fieldsets", "TEXT", false, 0, null, 1));
                _columnsProductConfigurationObject.put("hulumarket_custom_fieldsets", new TableInfo.Column("hulumarket_custom_fieldsets", "TEXT", false, 0, null, 1));
                _columnsProductConfigurationObject.put("test", new TableInfo.Column("test", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysProductConfigurationObject = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesProductConfigurationObject = new HashSet<>(0);
                TableInfo _infoProductConfigurationObject = new TableInfo("product_configuration_object", _columnsProductConfigurationObject, _foreignKeysProductConfigurationObject, _indicesProductConfigurationObject);
                TableInfo _existingProductConfigurationObject = TableInfo.read(_db, "product_configuration_object");
                // Equality covers column names, types, nullability, key positions, foreign keys
                // and indices. For example, a file whose draft_table lacks messageLink reads 3
                // columns against the expected 4 and fails here with the draft_table message.
                if (!_infoProductConfigurationObject.equals(_existingProductConfigurationObject)) {
                    // The message names the table and its entity class, then prints both
                    // descriptions. Room surfaces it when validation fails, so a mismatch can be
                    // read straight off the Expected and Found parts.
                    return new RoomOpenHelper.ValidationResult(false, "product_configuration_object(plus.database.TableModels.ShopDataModels.ProductConfigurationObject).\n Expected:\n" + _infoProductConfigurationObject + "\n Found:\n" + _existingProductConfigurationObject);
                }
                HashMap<String, TableInfo.Column> _columnsCheckedShop = new HashMap<>(3);
                // Key position 1 marks channel_id as the sole primary key column, matching PRIMARY
                // KEY(`channel_id`) in createAllTables.
                _columnsCheckedShop.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 1, null, 1));
                _columnsCheckedShop.put("exist", new TableInfo.Column("exist", "INTEGER", true, 0, null, 1));
                _columnsCheckedShop.put("last_checked_time", new TableInfo.Column("last_checked_time", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysCheckedShop = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesCheckedShop = new HashSet<>(0);
                TableInfo _infoCheckedShop = new TableInfo("checked_shop", _columnsCheckedShop, _foreignKeysCheckedShop, _indicesCheckedShop);
                TableInfo _existingCheckedShop = TableInfo.read(_db, "checked_shop");
                if (!_infoCheckedShop.equals(_existingCheckedShop)) {
                    return new RoomOpenHelper.ValidationResult(false, "checked_shop(plus.database.TableModels.ShopDataModels.CheckedShop).\n Expected:\n" + _infoCheckedShop + "\n Found:\n" + _existingCheckedShop);
                }
                HashMap<String, TableInfo.Column> _columnsRecentSearchTable = new HashMap<>(2);
                // search is a text primary key and therefore expected not-null, like section_id
                // above.
                _columnsRecentSearchTable.put("search", new TableInfo.Column("search", "TEXT", true, 1, null, 1));
                _columnsRecentSearchTable.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysRecentSearchTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesRecentSearchTable = new HashSet<>(0);
                TableInfo _infoRecentSearchTable = new TableInfo("recent_search_table", _columnsRecentSearchTable, _foreignKeysRecentSearchTable, _indicesRecentSearchTable);
                TableInfo _existingRecentSearchTable = TableInfo.read(_db, "recent_search_table");
                if (!_infoRecentSearchTable.equals(_existingRecentSearchTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "recent_search_table(plus.database.TableModels.ShopDataModels.RecentSearch).\n Expected:\n" + _infoRecentSearchTable + "\n Found:\n" + _existingRecentSearchTable);
                }
                HashMap<String, TableInfo.Column> _columnsShopTable = new HashMap<>(3);
                _columnsShopTable.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 1, null, 1));
                _columnsShopTable.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
                _columnsShopTable.put("cache_time", new TableInfo.Column("cache_time", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysShopTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesShopTable = new HashSet<>(0);
                TableInfo _infoShopTable = new TableInfo("shop_table", _columnsShopTable, _foreignKeysShopTable, _indicesShopTable);
                TableInfo _existingShopTable = TableInfo.read(_db, "shop_table");
                if (!_infoShopTable.equals(_existingShopTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "shop_table(plus.database.TableModels.ShopDataModels.Shop).\n Expected:\n" + _infoShopTable + "\n Found:\n" + _existingShopTable);
                }
                HashMap<String, TableInfo.Column> _columnsReviewsTable = new HashMap<>(3);
                _columnsReviewsTable.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 1, null, 1));
                _columnsReviewsTable.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
                _columnsReviewsTable.put("cache_time", new TableInfo.Column("cache_time", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysReviewsTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesReviewsTable = new HashSet<>(0);
                TableInfo _infoReviewsTable = new TableInfo("reviews_table", _columnsReviewsTable, _foreignKeysReviewsTable, _indicesReviewsTable);
                TableInfo _existingReviewsTable = TableInfo.read(_db, "reviews_table");
                if (!_infoReviewsTable.equals(_existingReviewsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "reviews_table(plus.database.TableModels.ShopDataModels.Reviews).\n Expected:\n" + _infoReviewsTable + "\n Found:\n" + _existingReviewsTable);
                }
                HashMap<String, TableInfo.Column> _columnsProductTable = new HashMap<>(3);
                _columnsProductTable.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 1, null, 1));
                _columnsProductTable.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
                _columnsProductTable.put("cache_time", new TableInfo.Column("cache_time", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysProductTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesProductTable = new HashSet<>(0);
                TableInfo _infoProductTable = new TableInfo("product_table", _columnsProductTable, _foreignKeysProductTable, _indicesProductTable);
                TableInfo _existingProductTable = TableInfo.read(_db, "product_table");
                if (!_infoProductTable.equals(_existingProductTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "product_table(plus.database.TableModels.ShopDataModels.Product).\n Expected:\n" + _infoProductTable + "\n Found:\n" + _existingProductTable);
                }
                HashMap<String, TableInfo.Column> _columnsProductLikeTable = new HashMap<>(4);
                // Positions 1 and 2 encode the order of the composite key PRIMARY
                // KEY(`product_id`, `chat_id`). Swapping them here or in the CREATE statement
                // would make validation fail.
                _columnsProductLikeTable.put("product_id", new TableInfo.Column("product_id", "INTEGER", true, 1, null, 1));
                _columnsProductLikeTable.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 2, null, 1));
                _columnsProductLikeTable.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, 1));
                _columnsProductLikeTable.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysProductLikeTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesProductLikeTable = new HashSet<>(0);
                TableInfo _infoProductLikeTable = new TableInfo("product_like_table", _columnsProductLikeTable, _foreignKeysProductLikeTable, _indicesProductLikeTable);
                TableInfo _existingProductLikeTable = TableInfo.read(_db, "product_like_table");
                if (!_infoProductLikeTable.equals(_existingProductLikeTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "product_like_table(plus.database.TableModels.ShopDataModels.ProductLike).\n Expected:\n" + _infoProductLikeTable + "\n Found:\n" + _existingProductLikeTable);
                }
                HashMap<String, TableInfo.Column> _columnsLinkCacheTable = new HashMap<>(4);
                // hash is an INTEGER key while key is a separate nullable TEXT column. Only hash
                // takes part in the primary key.
                _columnsLinkCacheTable.put("hash", new TableInfo.Column("hash", "INTEGER", true, 1, null, 1));
                _columnsLinkCacheTable.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
                _columnsLinkCacheTable.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
                _columnsLinkCacheTable.put("cache_time", new TableInfo.Column("cache_time", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysLinkCacheTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesLinkCacheTable = new HashSet<>(0);
                TableInfo _infoLinkCacheTable = new TableInfo("link_cache_table", _columnsLinkCacheTable, _foreignKeysLinkCacheTable, _indicesLinkCacheTable);
                TableInfo _existingLinkCacheTable = TableInfo.read(_db, "link_cache_table");
                if (!_infoLinkCacheTable.equals(_existingLinkCacheTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "link_cache_table(plus.database.TableModels.ShopDataModels.LinkCache).\n Expected:\n" + _infoLinkCacheTable + "\n Found:\n" + _existingLinkCacheTable);
                }
                HashMap<String, TableInfo.Column> _columnsNearByLikedUserTable = new HashMap<>(2);
                _columnsNearByLikedUserTable.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, 1));
                _columnsNearByLikedUserTable.put("cache_time", new TableInfo.Column("cache_time", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysNearByLikedUserTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesNearByLikedUserTable = new HashSet<>(0);
                TableInfo _infoNearByLikedUserTable = new TableInfo("near_by_liked_user_table", _columnsNearByLikedUserTable, _foreignKeysNearByLikedUserTable, _indicesNearByLikedUserTable);
                TableInfo _existingNearByLikedUserTable = TableInfo.read(_db, "near_by_liked_user_table");
                if (!_infoNearByLikedUserTable.equals(_existingNearByLikedUserTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "near_by_liked_user_table(plus.database.TableModels.ShopDataModels.NearByLikedUser).\n Expected:\n" + _infoNearByLikedUserTable + "\n Found:\n" + _existingNearByLikedUserTable);
                }
                HashMap<String, TableInfo.Column> _columnsNearByMarkedUsers = new HashMap<>(2);
                _columnsNearByMarkedUsers.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, 1));
                _columnsNearByMarkedUsers.put("expire_time", new TableInfo.Column("expire_time", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysNearByMarkedUsers = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesNearByMarkedUsers = new HashSet<>(0);
                TableInfo _infoNearByMarkedUsers = new TableInfo("near_by_marked_users", _columnsNearByMarkedUsers, _foreignKeysNearByMarkedUsers, _indicesNearByMarkedUsers);
                TableInfo _existingNearByMarkedUsers = TableInfo.read(_db, "near_by_marked_users");
                if (!_infoNearByMarkedUsers.equals(_existingNearByMarkedUsers)) {
                    return new RoomOpenHelper.ValidationResult(false, "near_by_marked_users(plus.database.TableModels.ShopDataModels.NearByMarkedUsers).\n Expected:\n" + _infoNearByMarkedUsers + "\n Found:\n" + _existingNearByMarkedUsers);
                }
                HashMap<String, TableInfo.Column> _columnsDraftTable = new HashMap<>(4);
                _columnsDraftTable.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
                _columnsDraftTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                // The AUTOINCREMENT id is expected not-null with key position 1. The AUTOINCREMENT
                // keyword itself is not one of the properties compared here.
                _columnsDraftTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDraftTable.put("messageLink", new TableInfo.Column("messageLink", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDraftTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDraftTable = new HashSet<>(0);
                TableInfo _infoDraftTable = new TableInfo("draft_table", _columnsDraftTable, _foreignKeysDraftTable, _indicesDraftTable);
                TableInfo _existingDraftTable = TableInfo.read(_db, "draft_table");
                if (!_infoDraftTable.equals(_existingDraftTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "draft_table(plus.database.TableModels.Draft).\n Expected:\n" + _infoDraftTable + "\n Found:\n" + _existingDraftTable);
                }
                HashMap<String, TableInfo.Column> _columnsLocalFolder = new HashMap<>(4);
                _columnsLocalFolder.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsLocalFolder.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsLocalFolder.put("pos", new TableInfo.Column("pos", "INTEGER", true, 0, null, 1));
                _columnsLocalFolder.put("dialogs", new TableInfo.Column("dialogs", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysLocalFolder = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesLocalFolder = new HashSet<>(0);
                TableInfo _infoLocalFolder = new TableInfo("local_folder", _columnsLocalFolder, _foreignKeysLocalFolder, _indicesLocalFolder);
                TableInfo _existingLocalFolder = TableInfo.read(_db, "local_folder");
                if (!_infoLocalFolder.equals(_existingLocalFolder)) {
                    return new RoomOpenHelper.ValidationResult(false, "local_folder(plus.database.TableModels.LocalFolder).\n Expected:\n" + _infoLocalFolder + "\n Found:\n" + _existingLocalFolder);
                }
                HashMap<String, TableInfo.Column> _columnsFeedTable = new HashMap<>(2);
                _columnsFeedTable.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, 1));
                _columnsFeedTable.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysFeedTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesFeedTable = new HashSet<>(0);
                TableInfo _infoFeedTable = new TableInfo("feed_table", _columnsFeedTable, _foreignKeysFeedTable, _indicesFeedTable);
                TableInfo _existingFeedTable = TableInfo.read(_db, "feed_table");
                if (!_infoFeedTable.equals(_existingFeedTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "feed_table(plus.database.TableModels.Feed).\n Expected:\n" + _infoFeedTable + "\n Found:\n" + _existingFeedTable);
                }
                // NotificationModel is the widest table, at 8 columns, and its table name keeps
                // the entity's mixed case. The lookup by name must use exactly that spelling.
                HashMap<String, TableInfo.Column> _columnsNotificationModel = new HashMap<>(8);
                _columnsNotificationModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsNotificationModel.put("sent_time", new TableInfo.Column("sent_time", "INTEGER", true, 0, null, 1));
                _columnsNotificationModel.put("received_time", new TableInfo.Column("received_time", "INTEGER", true, 0, null, 1));
                _columnsNotificationModel.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
                _columnsNotificationModel.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, 1));
                _columnsNotificationModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsNotificationModel.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsNotificationModel.put("photo", new TableInfo.Column("photo", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysNotificationModel = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesNotificationModel = new HashSet<>(0);
                TableInfo _infoNotificationModel = new TableInfo("NotificationModel", _columnsNotificationModel, _foreignKeysNotificationModel, _indicesNotificationModel);
                TableInfo _existingNotificationModel = TableInfo.read(_db, "NotificationModel");
                if (!_infoNotificationModel.equals(_existingNotificationModel)) {
                    return new RoomOpenHelper.ValidationResult(false, "NotificationModel(plus.database.TableModels.NotificationModel).\n Expected:\n" + _infoNotificationModel + "\n Found:\n" + _existingNotificationModel);
                }
                HashMap<String, TableInfo.Column> _columnsLockedDialog = new HashMap<>(1);
                // locked_dialog has a single column that is also its key, so the table acts as a
                // set of dialog ids with no duplicates.
                _columnsLockedDialog.put("dialogId", new TableInfo.Column("dialogId", "INTEGER", true, 1, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysLockedDialog = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesLockedDialog = new HashSet<>(0);
                TableInfo _infoLockedDialog = new TableInfo("locked_dialog", _columnsLockedDialog, _foreignKeysLockedDialog, _indicesLockedDialog);
                TableInfo _existingLockedDialog = TableInfo.read(_db, "locked_dialog");
                if (!_infoLockedDialog.equals(_existingLockedDialog)) {
                    return new RoomOpenHelper.ValidationResult(false, "locked_dialog(plus.database.TableModels.LockedDialog).\n Expected:\n" + _infoLockedDialog + "\n Found:\n" + _existingLockedDialog);
                }
                HashMap<String, TableInfo.Column> _columnsPendingTask = new HashMap<>(2);
                _columnsPendingTask.put("task_id", new TableInfo.Column("task_id", "INTEGER", true, 1, null, 1));
                // Expected type BLOB must match the CREATE statement for pending_task. Changing it
                // to TEXT in only one place would fail this check.
                _columnsPendingTask.put("data", new TableInfo.Column("data", "BLOB", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysPendingTask = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesPendingTask = new HashSet<>(0);
                TableInfo _infoPendingTask = new TableInfo("pending_task", _columnsPendingTask, _foreignKeysPendingTask, _indicesPendingTask);
                TableInfo _existingPendingTask = TableInfo.read(_db, "pending_task");
                if (!_infoPendingTask.equals(_existingPendingTask)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_task(plus.database.TableModels.PendingTask).\n Expected:\n" + _infoPendingTask + "\n Found:\n" + _existingPendingTask);
                }
                HashMap<String, TableInfo.Column> _columnsCacheTable = new HashMap<>(2);
                _columnsCacheTable.put("link", new TableInfo.Column("link", "TEXT", true, 1, null, 1));
                _columnsCacheTable.put("json_response", new TableInfo.Column("json_response", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysCacheTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesCacheTable = new HashSet<>(0);
                TableInfo _infoCacheTable = new TableInfo("cache_table", _columnsCacheTable, _foreignKeysCacheTable, _indicesCacheTable);
                TableInfo _existingCacheTable = TableInfo.read(_db, "cache_table");
                if (!_infoCacheTable.equals(_existingCacheTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "cache_table(plus.database.TableModels.CacheEntity).\n Expected:\n" + _infoCacheTable + "\n Found:\n" + _existingCacheTable);
                }
                HashMap<String, TableInfo.Column> _columnsDeletedMessageTable = new HashMap<>(1);
                // The text key messageIds is the whole row. Two rows can never carry the same
                // string.
                _columnsDeletedMessageTable.put("messageIds", new TableInfo.Column("messageIds", "TEXT", true, 1, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDeletedMessageTable = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDeletedMessageTable = new HashSet<>(0);
                TableInfo _infoDeletedMessageTable = new TableInfo("deleted_message_table", _columnsDeletedMessageTable, _foreignKeysDeletedMessageTable, _indicesDeletedMessageTable);
                TableInfo _existingDeletedMessageTable = TableInfo.read(_db, "deleted_message_table");
                if (!_infoDeletedMessageTable.equals(_existingDeletedMessageTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "deleted_message_table(plus.database.TableModels.DeletedMessage).\n Expected:\n" + _infoDeletedMessageTable + "\n Found:\n" + _existingDeletedMessageTable);
                }
                HashMap<String, TableInfo.Column> _columnsMessageDeleted2 = new HashMap<>(2);
                // dialog_id at key position 1 and message_id at position 2 mirror PRIMARY
                // KEY(`dialog_id`, `message_id`).
                _columnsMessageDeleted2.put("dialog_id", new TableInfo.Column("dialog_id", "INTEGER", true, 1, null, 1));
                _columnsMessageDeleted2.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 2, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysMessageDeleted2 = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesMessageDeleted2 = new HashSet<>(1);
                // The index is expected to be non-unique, on dialog_id only, and ascending, under
                // the exact name used in createAllTables. Renaming it in just one place causes a
                // validation failure.
                _indicesMessageDeleted2.add(new TableInfo.Index("index_MessageDeleted2_dialog_id", false, Arrays.asList("dialog_id"), Arrays.asList("ASC")));
                TableInfo _infoMessageDeleted2 = new TableInfo("MessageDeleted2", _columnsMessageDeleted2, _foreignKeysMessageDeleted2, _indicesMessageDeleted2);
                TableInfo _existingMessageDeleted2 = TableInfo.read(_db, "MessageDeleted2");
                if (!_infoMessageDeleted2.equals(_existingMessageDeleted2)) {
                    return new RoomOpenHelper.ValidationResult(false, "MessageDeleted2(plus.database.TableModels.MessageDeleted2).\n Expected:\n" + _infoMessageDeleted2 + "\n Found:\n" + _existingMessageDeleted2);
                }
                // Reached only after all 19 tables matched. The null message is fine because it is
                // only read on failure.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e9bf764724eff2ba41468b060040b710", "77b94fe828c89b5e74d93e0c07694120");
        // The open helper gets the context and file name from the Room configuration, with the
        // RoomOpenHelper as its callback. This means the delegate methods above run whenever that
        // helper opens the file.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        // The actual SQLite helper comes from the factory in the configuration, so the database
        // backend can be swapped without touching this class.
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Watches all 19 tables so observers hear about writes to any of them. The maps are empty
     * because the schema has no FTS shadow tables and no views.
     */
    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Table names here must match the CREATE statements exactly, including the case of
        // NotificationModel and MessageDeleted2.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "product_configuration_object", "checked_shop", "recent_search_table", "shop_table", "reviews_table", "product_table", "product_like_table", "link_cache_table", "near_by_liked_user_table", "near_by_marked_users", "draft_table", "local_folder", "feed_table", "NotificationModel", "locked_dialog", "pending_task", "cache_table", "deleted_message_table", "MessageDeleted2");
    }

    /**
     * Deletes every row from every app table but keeps the tables, the index and
     * room_master_table, so the schema version and identity survive.
     */
    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Refuses to run on the main thread, because the deletes and the VACUUM below can block
        // for a long time.
        super.assertNotMainThread();
        // Getting the writable database opens the file if needed, which may first trigger create,
        // migrate and validate through the delegate.
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction is opened through RoomDatabase rather than directly on _db, so
            // Room's transaction handling applies. If any DELETE throws, endTransaction rolls
            // everything back and no table is partly cleared.
            super.beginTransaction();
            // No table declares foreign keys, so the order of these deletes does not matter.
            _db.execSQL("DELETE FROM `product_configuration_object`");
            _db.execSQL("DELETE FROM `checked_shop`");
            _db.execSQL("DELETE FROM `recent_search_table`");
            _db.execSQL("DELETE FROM `shop_table`");
            _db.execSQL("DELETE FROM `reviews_table`");
            _db.execSQL("DELETE FROM `product_table`");
            _db.execSQL("DELETE FROM `product_like_table`");
            _db.execSQL("DELETE FROM `link_cache_table`");
            _db.execSQL("DELETE FROM `near_by_liked_user_table`");
            _db.execSQL("DELETE FROM `near_by_marked_users`");
            _db.execSQL("DELETE FROM `draft_table`");
            _db.execSQL("DELETE FROM `local_folder`");
            _db.execSQL("DELETE FROM `feed_table`");
            _db.execSQL("DELETE FROM `NotificationModel`");
            _db.execSQL("DELETE FROM `locked_dialog`");
            _db.execSQL("DELETE FROM `pending_task`");
            _db.execSQL("DELETE FROM `cache_table`");
            _db.execSQL("DELETE FROM `deleted_message_table`");
            _db.execSQL("DELETE FROM `MessageDeleted2`");
            // Marking success is the last step inside try. Only when every delete succeeded does
            // endTransaction commit.
            super.setTransactionSuccessful();
        } finally {
            // Runs even after an exception, so the transaction is always closed before the cleanup
            // steps below.
            super.endTransaction();
            // Forces a full write-ahead-log checkpoint so the deletions reach the main file. The
            // returned cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction. The check skips it when a caller's outer
            // transaction is still open, for example when this method was itself called from
            // inside one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps each DAO interface to the converter classes its implementation declares it needs. Room
     * checks these against the converters supplied to the database.
     */
    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The map includes DAO types that have no accessor in this class, so every DAO's converter
        // needs are known up front.
        _typeConvertersMap.put(AppDao.CacheDao.class, AppDao_CacheDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppDao.LockedChatsDao.class, AppDao_LockedChatsDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppDao.ShopTableDAO.class, AppDao_ShopTableDAO_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppDao.LocalFolderDao.class, AppDao_LocalFolderDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppDao.DraftDao.class, AppDao_DraftDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppDao.FeedDao.class, AppDao_FeedDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppDao.NotificationDao.class, AppDao_NotificationDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppDao.PendingTaskDao.class, AppDao_PendingTaskDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppDao.MessageDeletedDao.class, AppDao_MessageDeletedDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppDao.DeletedMessageDao.class, AppDao_DeletedMessageDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Returns an empty set because no auto-migration in this database needs a spec class.
     */
    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    /**
     * No auto-migrations are defined, so version changes rely on migrations given through the
     * database configuration or on destructive migration via dropAllTables.
     */
    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    /**
     * Double-checked lazy creation. The first check avoids taking the lock once the DAO exists,
     * and the second check inside the lock stops two threads that raced past the first from each
     * building an instance.
     */
    @Override // plus.database.RoomStorage
    public AppDao.CacheDao cacheDao() {
        AppDao.CacheDao appDao_CacheDao_Impl;
        // Once set, the field is never cleared in this class, so a non-null read can be returned
        // straight away.
        if (this._cacheDao != null) {
            return this._cacheDao;
        }
        // Locks on this database object, which every accessor below shares. Creating different
        // DAOs at the same moment therefore serializes briefly.
        synchronized (this) {
            if (this._cacheDao == null) {
                // The DAO keeps a reference to this database so its queries run through the same
                // connection and invalidation tracker.
                this._cacheDao = new AppDao_CacheDao_Impl(this);
            }
            // The value is read into a local while still holding the lock, so the return does not
            // need another volatile read.
            appDao_CacheDao_Impl = this._cacheDao;
        }
        return appDao_CacheDao_Impl;
    }

    /**
     * Same lazy single-instance pattern as cacheDao, backed by _lockedChatsDao.
     */
    @Override // plus.database.RoomStorage
    public AppDao.LockedChatsDao lockedChatsDao() {
        AppDao.LockedChatsDao appDao_LockedChatsDao_Impl;
        if (this._lockedChatsDao != null) {
            return this._lockedChatsDao;
        }
        synchronized (this) {
            if (this._lockedChatsDao == null) {
                this._lockedChatsDao = new AppDao_LockedChatsDao_Impl(this);
            }
            appDao_LockedChatsDao_Impl = this._lockedChatsDao;
        }
        return appDao_LockedChatsDao_Impl;
    }

    /**
     * Named shopDao, but it returns and caches the ShopTableDAO implementation in _shopTableDAO,
     * using the same locking pattern as cacheDao.
     */
    @Override // plus.database.RoomStorage
    public AppDao.ShopTableDAO shopDao() {
        AppDao.ShopTableDAO appDao_ShopTableDAO_Impl;
        if (this._shopTableDAO != null) {
            return this._shopTableDAO;
        }
        synchronized (this) {
            if (this._shopTableDAO == null) {
                this._shopTableDAO = new AppDao_ShopTableDAO_Impl(this);
            }
            appDao_ShopTableDAO_Impl = this._shopTableDAO;
        }
        return appDao_ShopTableDAO_Impl;
    }

    /**
     * Same lazy single-instance pattern as cacheDao, backed by _localFolderDao.
     */
    @Override // plus.database.RoomStorage
    public AppDao.LocalFolderDao localFolderDao() {
        AppDao.LocalFolderDao appDao_LocalFolderDao_Impl;
        if (this._localFolderDao != null) {
            return this._localFolderDao;
        }
        synchronized (this) {
            if (this._localFolderDao == null) {
                this._localFolderDao = new AppDao_LocalFolderDao_Impl(this);
            }
            appDao_LocalFolderDao_Impl = this._localFolderDao;
        }
        return appDao_LocalFolderDao_Impl;
    }

    /**
     * Same lazy single-instance pattern as cacheDao, backed by _draftDao.
     */
    @Override // plus.database.RoomStorage
    public AppDao.DraftDao draftDao() {
        AppDao.DraftDao appDao_DraftDao_Impl;
        if (this._draftDao != null) {
            return this._draftDao;
        }
        synchronized (this) {
            if (this._draftDao == null) {
                this._draftDao = new AppDao_DraftDao_Impl(this);
            }
            appDao_DraftDao_Impl = this._draftDao;
        }
        return appDao_DraftDao_Impl;
    }

    /**
     * Same lazy single-instance pattern as cacheDao, backed by _feedDao.
     */
    @Override // plus.database.RoomStorage
    public AppDao.FeedDao feedDao() {
        AppDao.FeedDao appDao_FeedDao_Impl;
        if (this._feedDao != null) {
            return this._feedDao;
        }
        synchronized (this) {
            if (this._feedDao == null) {
                this._feedDao = new AppDao_FeedDao_Impl(this);
            }
            appDao_FeedDao_Impl = this._feedDao;
        }
        return appDao_FeedDao_Impl;
    }

    /**
     * Same lazy single-instance pattern as cacheDao, backed by _messageDeletedDao. Every caller
     * receives the one shared instance.
     */
    @Override // plus.database.RoomStorage
    public AppDao.MessageDeletedDao messageDeletedDao() {
        AppDao.MessageDeletedDao appDao_MessageDeletedDao_Impl;
        if (this._messageDeletedDao != null) {
            return this._messageDeletedDao;
        }
        synchronized (this) {
            if (this._messageDeletedDao == null) {
                this._messageDeletedDao = new AppDao_MessageDeletedDao_Impl(this);
            }
            appDao_MessageDeletedDao_Impl = this._messageDeletedDao;
        }
        return appDao_MessageDeletedDao_Impl;
    }
}
