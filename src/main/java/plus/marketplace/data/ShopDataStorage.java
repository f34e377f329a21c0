/*
 * Records, per account, which nearby users were swiped and which were liked, as rows in two tables
 * of the account's Room database. Each public call captures its inputs and timestamp on the
 * caller's thread, then posts the insert to DataStorage's storage queue. The database is therefore
 * written only from that queue, and the caller never waits on disk.
 */
package plus.marketplace.data;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.telegram.messenger.UserConfig;

import java.util.ArrayList;

import plus.database.DataStorage;

/**
 * The marketplace's local data of one account, kept in the app's Room database (DataStorage):
 * the people nearby already swiped (hidden for a day, see shopDao().getMarkedNearByusers()) and
 * the ones liked. Writes run on the storage queue.
 */
public class ShopDataStorage {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). It is added to the current time
     * to give a mark's expire_time.
     */
    private static final long MARK_DURATION = 24 * 60 * 60 * 1000L;

    /**
     * One lazily created storage per account slot. The index given to getInstance must be below
     * UserConfig.MAX_ACCOUNT_COUNT, or the array access throws.
     */
    private static final ShopDataStorage[] Instance = new ShopDataStorage[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    /**
     * Double-checked creation: the unlocked read returns quickly once a slot is filled, and the
     * second read under the class lock keeps two threads from both creating a storage for one
     * slot.
     */
    public static ShopDataStorage getInstance(int num) {
        ShopDataStorage localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ShopDataStorage.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ShopDataStorage(num);
                }
            }
        }
        return localInstance;
    }

    public ShopDataStorage(int account) {
        currentAccount = account;
    }

    private SupportSQLiteDatabase getDatabase() {
        // Obtained for each write through Room's open helper, so the SQL runs against the database
        // that DataStorage owns for this account.
        return DataStorage.getInstance(currentAccount).getDatabase().getOpenHelper().getWritableDatabase();
    }

    /** Hides these users from the nearby cards until the mark expires. */
    public void markNearByUser(ArrayList<Long> userIds) {
        // Copied before posting, so changes the caller makes to its list afterwards don't alter
        // what the queued write inserts.
        ArrayList<Long> ids = new ArrayList<>(userIds);
        // Computed at call time rather than when the queue runs, so every id in this batch gets
        // the same expiry, one day from now.
        long expireTime = System.currentTimeMillis() + MARK_DURATION;
        DataStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
            SupportSQLiteDatabase database = getDatabase();
            for (Long id : ids) {
                // With OR REPLACE, a row that clashes with an existing one on a unique key
                // replaces it instead of failing and stopping the loop.
                database.execSQL("INSERT OR REPLACE INTO near_by_marked_users (user_id, expire_time) VALUES (?, ?)", new Object[]{id, expireTime});
            }
        });
    }

    public void saveNearByLikedUser(long userId) {
        // The like time is taken when the method is called and stored as cache_time, not when the
        // queued write runs.
        long time = System.currentTimeMillis();
        DataStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() ->
                getDatabase().execSQL("INSERT OR REPLACE INTO near_by_liked_user_table (user_id, cache_time) VALUES (?, ?)", new Object[]{userId, time}));
    }
}
