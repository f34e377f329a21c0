/*
 * Holds every Room entity of RoomStorage as a public-field class nested here. Each field becomes a
 * column, and each class's key annotations fix its primary key. Shop-related caches sit in
 * ShopDataModels. The other classes hold drafts, local folders, the feed, notifications, locked
 * dialogs, pending tasks, a response cache and deleted messages. Room maps long, int and boolean
 * fields to INTEGER, String to TEXT and byte[] to BLOB; LocalFolder's list goes through Converter.
 */
package plus.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

/**
 * The entities of RoomStorage. Fields are declared in column order; a field's type, name and key
 * must stay as RoomStorage_Impl creates and validates them (schema 18).
 */
public class TableModels {

    public static class ShopDataModels {

        @Entity(tableName = "product_configuration_object")
        public static class ProductConfigurationObject {
            /**
             * Room makes a primary key column NOT NULL, so a row needs a section_id before it is
             * inserted.
             */
            @PrimaryKey
            public String section_id;
            public String fieldsets;
            public String hulumarket_custom_fieldsets;
            public String test;
        }

        /**
         * One row per channel id; exist is stored as INTEGER 0 or 1.
         */
        @Entity(tableName = "checked_shop")
        public static class CheckedShop {
            @PrimaryKey
            public long channel_id;
            public boolean exist;
            public long last_checked_time;
        }

        @Entity(tableName = "recent_search_table")
        public static class RecentSearch {
            /**
             * The text itself is the key, so each distinct search string has at most one row.
             */
            @PrimaryKey
            public String search;
            public long timeStamp;
        }

        @Entity(tableName = "shop_table")
        public static class Shop {
            @PrimaryKey
            public long channel_id;
            public String data;
            public long cache_time;
        }

        @Entity(tableName = "reviews_table")
        public static class Reviews {
            @PrimaryKey
            public long chat_id;
            public String data;
            public long cache_time;
        }

        @Entity(tableName = "product_table")
        public static class Product {
            @PrimaryKey
            public long channel_id;
            public String data;
            public long cache_time;
        }

        /**
         * The composite key allows one row for each pair of product and chat.
         */
        @Entity(tableName = "product_like_table", primaryKeys = {"product_id", "chat_id"})
        public static class ProductLike {
            public long product_id;
            public long chat_id;
            public long time_stamp;
            public boolean synced;
        }

        @Entity(tableName = "link_cache_table")
        public static class LinkCache {
            /**
             * The primary key is hash alone, and key is an ordinary column, so rows are told apart
             * only by hash.
             */
            @PrimaryKey
            public int hash;
            public String data;
            public String key;
            public long cache_time;
        }

        @Entity(tableName = "near_by_liked_user_table")
        public static class NearByLikedUser {
            @PrimaryKey
            public long user_id;
            public long cache_time;
        }

        // expire_time is in milliseconds (System.currentTimeMillis()).
        @Entity(tableName = "near_by_marked_users")
        public static class NearByMarkedUsers {
            @PrimaryKey
            public long user_id;
            public long expire_time;
        }
    }

    @Entity(tableName = "draft_table")
    public static class Draft {
        public String message;
        public String title;
        /**
         * With autoGenerate, an id of 0 on insert lets SQLite assign the next row id.
         */
        @PrimaryKey(autoGenerate = true)
        public int id;
        public String messageLink;
    }

    @Entity(tableName = "local_folder")
    public static class LocalFolder {
        @PrimaryKey(autoGenerate = true)
        public int id;
        public String title;
        public int pos;
        /**
         * Stored in a single TEXT column as JSON through Converter.
         */
        public ArrayList<Long> dialogs;
    }

    @Entity(tableName = "feed_table")
    public static class Feed {
        @PrimaryKey
        public long user_id;
        public int date;
    }

    /**
     * With no tableName, Room names this table after the class, NotificationModel.
     */
    @Entity
    public static class NotificationModel {
        @PrimaryKey(autoGenerate = true)
        public int id;
        public long sent_time;
        public long received_time;
        public String extra;
        public String action;
        public String title;
        public String description;
        public String photo;
    }

    @Entity(tableName = "locked_dialog")
    public static class LockedDialog {
        @PrimaryKey
        public long dialogId;
    }

    @Entity(tableName = "pending_task")
    public static class PendingTask {
        @PrimaryKey
        public long task_id;
        /**
         * Stored as a BLOB column.
         */
        public byte[] data;
    }

    @Entity(tableName = "cache_table")
    public static class CacheEntity {
        @PrimaryKey
        public String link;
        /**
         * The column is named json_response although the field is jsonResponse; queries must use
         * the column name.
         */
        @ColumnInfo(name = "json_response")
        public String jsonResponse;
    }

    @Entity(tableName = "deleted_message_table")
    public static class DeletedMessage {
        @PrimaryKey
        public String messageIds;
    }

    /**
     * The table is named MessageDeleted2 after the class; each pair of dialog and message is
     * stored once, and the extra index on dialog_id serves lookups by dialog alone.
     */
    @Entity(primaryKeys = {"dialog_id", "message_id"}, indices = {@Index("dialog_id")})
    public static class MessageDeleted2 {
        public long dialog_id;
        public int message_id;
    }
}
