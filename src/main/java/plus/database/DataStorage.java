/*
 * Gives each account index its own DataStorage, created lazily, which holds a serial dispatch
 * queue and a Room database built lazily under a file name that ends in the account number. Both
 * lazy steps use double-checked locking, so concurrent first calls still end up sharing one
 * object. Callers get the database with getDatabase() and post their work to getStorageQueue().
 * Two accounts never share a file or a queue.
 */
package plus.database;

import androidx.room.Room;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.DispatchQueue;
import org.telegram.messenger.UserConfig;

/**
 * One RoomStorage per account. Room refuses queries on the main thread, so callers run them on
 * getStorageQueue().
 */
public class DataStorage {

    /**
     * Sized by the account limit, so getInstance(num) throws ArrayIndexOutOfBoundsException for a
     * num outside 0 to MAX_ACCOUNT_COUNT - 1.
     */
    private static final DataStorage[] Instance = new DataStorage[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final DispatchQueue storageQueue;
    /**
     * Volatile, so a thread that sees a non-null reference outside the lock also sees the fully
     * built database.
     */
    private volatile RoomStorage database;

    public static DataStorage getInstance(int num) {
        DataStorage localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DataStorage.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DataStorage(num);
                }
            }
        }
        return localInstance;
    }

    public DataStorage(int account) {
        currentAccount = account;
        // The queue's name carries the account number; account 2 gets "DataStorage2".
        storageQueue = new DispatchQueue("DataStorage" + account);
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    public RoomStorage getDatabase() {
        if (database == null) {
            synchronized (this) {
                if (database == null) {
                    // No migrations to schema 18 exist, so an older file is dropped and made anew.
                    database = Room.databaseBuilder(ApplicationLoader.applicationContext, RoomStorage.class, "plus_storage" + currentAccount + ".db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return database;
    }
}
