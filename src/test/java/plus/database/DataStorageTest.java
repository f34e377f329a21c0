/*
 * Exercises the per-account Room database behind DataStorage: the schema it creates or validates,
 * and the draft, cache, feed, local folder, locked chat, nearby mark and clear-all operations of
 * its DAOs. Every database call runs as a job on account 0's storage queue through onQueue, which
 * blocks the test until the job ends and rethrows what the job threw. Before each test the static
 * instance array is emptied by reflection, so getInstance builds a fresh storage. After each test
 * the database is closed on its queue, the queue is quit and the instances are forgotten again, so
 * no test inherits another's connection or thread.
 */
package plus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DataStorageTest {

    /**
     * Name of account 0's database file. Tests check for it and pre-seed it through the
     * application context.
     */
    private static final String FILE = "plus_storage0.db";

    /** Runs a job on account 0's storage queue, as the app's callers do, and waits for it. */
    private static <T> T onQueue(Callable<T> job) throws Exception {
        // A FutureTask lets the queue run the job while the test reads its result or failure back
        // on this thread.
        FutureTask<T> task = new FutureTask<>(job);
        DataStorage.getInstance(0).getStorageQueue().postRunnable(task);
        try {
            // Waits at most 30 seconds, so a stuck queue ends in a timeout instead of hanging the
            // run.
            return task.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwraps the queue's wrapper so an IllegalStateException thrown by the job reaches
            // the test's catch as itself.
            throw (Exception) e.getCause();
        }
    }

    private static RoomStorage db() {
        return DataStorage.getInstance(0).getDatabase();
    }

    private static long count(SupportSQLiteDatabase w, String table) {
        try (Cursor c = w.query("SELECT count(*) FROM `" + table + "`")) {
            // count(*) always yields exactly one row, so the first row holds the answer.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static List<String> tables(SupportSQLiteDatabase w) {
        List<String> names = new ArrayList<>();
        // Leaves out SQLite's and Room's bookkeeping tables, so only entity tables are counted and
        // listed.
        try (Cursor c = w.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence', 'room_master_table')")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** Each test gets a fresh DataStorage for account 0 on this test's own files. */
    private static void forgetInstances() throws ReflectiveOperationException {
        // Reaches the private static "Instance" array. Nulling every slot makes the next
        // getInstance create a new storage on this test's files.
        Field f = DataStorage.class.getDeclaredField("Instance");
        f.setAccessible(true);
        Arrays.fill((DataStorage[]) f.get(null), null);
    }

    @Before
    public void setUp() throws Exception {
        forgetInstances();
    }

    @After
    public void tearDown() throws Exception {
        DataStorage storage = DataStorage.getInstance(0);
        onQueue(() -> {
            // Closed on the queue itself, so no job still waiting there runs against a half-closed
            // connection.
            storage.getDatabase().close();
            return null;
        });
        // Stops the queue's thread, so each test does not leave one running.
        storage.getStorageQueue().quit();
        forgetInstances();
    }

    @Test
    public void opensTheAccountDatabaseWithSchema18() throws Exception {
        onQueue(() -> {
            SupportSQLiteDatabase w = db().getOpenHelper().getWritableDatabase();
            // Room has built all 19 entity tables at schema version 18.
            assertEquals(19, tables(w).size());
            assertEquals(18, w.getVersion());
            // Room stores its schema hash in room_master_table under id 42. Pinning it means any
            // change to the entities makes this assertion fail.
            try (Cursor c = w.query("SELECT identity_hash FROM room_master_table WHERE id = 42")) {
                assertTrue(c.moveToFirst());
                assertEquals("e9bf764724eff2ba41468b060040b710", c.getString(0));
            }
            // One named index must exist on MessageDeleted2, showing that indices are created
            // along with their tables.
            try (Cursor c = w.query("SELECT tbl_name FROM sqlite_master WHERE type = 'index' AND name = 'index_MessageDeleted2_dialog_id'")) {
                assertTrue(c.moveToFirst());
                assertEquals("MessageDeleted2", c.getString(0));
            }
            return null;
        });
        // The database is a real file under the app's database directory, not in memory.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(FILE).exists());
    }

    /** A file that already holds a table is validated table by table against the entities. */
    @Test
    public void schemaValidatesAndRejectsATableOfAnotherShape() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Seeds the file outside Room with no Room metadata, so opening must cope with a table
        // already there.
        SQLiteDatabase file = ctx.openOrCreateDatabase(FILE, 0, null);
        // This locked_dialog has the entity's shape. It passes validation, and the other 18 tables
        // are created around it for 19 in all.
        file.execSQL("CREATE TABLE `locked_dialog` (`dialogId` INTEGER NOT NULL, PRIMARY KEY(`dialogId`))");
        file.close();
        assertEquals(19, (int) onQueue(() -> tables(db().getOpenHelper().getWritableDatabase()).size()));
        // Closes and forgets the first storage so the second half opens the file anew. The @After
        // then runs once more on a new instance.
        tearDown();

        ctx.deleteDatabase(FILE);
        file = ctx.openOrCreateDatabase(FILE, 0, null);
        // Here date is TEXT, so feed_table differs from the Feed entity and must fail validation
        // when first used.
        file.execSQL("CREATE TABLE `feed_table` (`user_id` INTEGER NOT NULL, `date` TEXT, PRIMARY KEY(`user_id`))");
        file.close();
        try {
            onQueue(() -> db().feedDao().getFeeds());
            fail("a feed_table of another shape must not validate");
        } catch (IllegalStateException e) {
            // The failure message names the table together with its entity class.
            assertTrue(e.getMessage(), e.getMessage().contains("feed_table(plus.database.TableModels.Feed)"));
        }
    }

    @Test
    public void cachesOneReplyPerUrl() throws Exception {
        onQueue(() -> {
            AppDao.CacheDao dao = db().cacheDao();
            TableModels.CacheEntity entity = new TableModels.CacheEntity();
            entity.link = "https://api.example/shops?page=1";
            entity.jsonResponse = "{\"v\":1}";
            // Both inserts use the same link. The second replaces the first, leaving one row with
            // the newer reply.
            dao.insertCache(entity);
            entity.jsonResponse = "{\"v\":2}";
            dao.insertCache(entity);

            assertEquals("{\"v\":2}", dao.getCachedResponse(entity.link).jsonResponse);
            assertEquals(1, count(db().getOpenHelper().getWritableDatabase(), "cache_table"));
            // A link never cached gives null rather than an exception.
            assertNull(dao.getCachedResponse("https://api.example/other"));
            return null;
        });
    }

    @Test
    public void savesUpdatesDeletesAndListsDrafts() throws Exception {
        onQueue(() -> {
            AppDao.DraftDao dao = db().draftDao();
            for (String title : new String[]{"first", "second"}) {
                TableModels.Draft draft = new TableModels.Draft();
                draft.title = title;
                draft.message = "text of " + title;
                dao.insert(draft);
            }
            List<TableModels.Draft> drafts = dao.getDrafts();
            assertEquals(2, drafts.size());
            TableModels.Draft first = drafts.get(0);
            TableModels.Draft second = drafts.get(1);
            // Ids are generated on insert, are positive and differ between rows.
            assertTrue(first.id > 0 && second.id > 0 && first.id != second.id);

            first.messageLink = "https://t.me/c/1/2";
            // Updates the first draft by id and deletes the second. The remaining row keeps its
            // message while messageLink changes.
            dao.update(first);
            dao.delete(second);
            drafts = dao.getDrafts();
            assertEquals(1, drafts.size());
            assertEquals(first.id, drafts.get(0).id);
            assertEquals("https://t.me/c/1/2", drafts.get(0).messageLink);
            assertEquals("text of first", drafts.get(0).message);
            return null;
        });
    }

    @Test
    public void storesFeedEntriesReadsAtMost200AndClears() throws Exception {
        onQueue(() -> {
            AppDao.FeedDao dao = db().feedDao();
            // Inserts user ids 1001..1201. insert returns the row id, which equals user_id, so
            // user_id is the key.
            for (int i = 1; i <= 201; i++) {
                TableModels.Feed feed = new TableModels.Feed();
                feed.user_id = 1000 + i;
                feed.date = 1700000000 + i;
                assertEquals(1000 + i, dao.insert(feed));
            }
            // A second row for user 1001 replaces the first, leaving 201 rows rather than 202.
            TableModels.Feed again = new TableModels.Feed();
            again.user_id = 1001;
            again.date = 5;
            dao.insert(again);
            assertEquals(201, count(db().getOpenHelper().getWritableDatabase(), "feed_table"));
            // getFeeds returns at most 200 even though 201 rows exist.
            assertEquals(200, dao.getFeeds().size());

            dao.clearFeeds();
            assertTrue(dao.getFeeds().isEmpty());
            return null;
        });
    }

    @Test
    public void keepsLocalFoldersWithTheirDialogs() throws Exception {
        onQueue(() -> {
            AppDao.LocalFolderDao dao = db().localFolderDao();
            TableModels.LocalFolder work = new TableModels.LocalFolder();
            work.title = "Work";
            work.pos = 1;
            // The folder's dialogs list, negative id included, comes back unchanged and in order.
            work.dialogs = new ArrayList<>(Arrays.asList(11L, -1002003004005L, 33L));
            dao.insert(work);
            // A folder whose dialogs were never set reads back with null dialogs, not an empty
            // list.
            TableModels.LocalFolder empty = new TableModels.LocalFolder();
            empty.title = "Empty";
            dao.insert(empty);

            List<TableModels.LocalFolder> folders = dao.getLocalFolders();
            assertEquals(2, folders.size());
            // Assumes getLocalFolders lists "Work" first, since it was inserted first with pos 1.
            TableModels.LocalFolder stored = dao.getLocalFolderById(folders.get(0).id);
            assertEquals("Work", stored.title);
            assertEquals(Arrays.asList(11L, -1002003004005L, 33L), stored.dialogs);
            assertNull(dao.getLocalFolderById(folders.get(1).id).dialogs);
            // An id with no row gives null.
            assertNull(dao.getLocalFolderById(999));

            // Taking 11 and 33 out of [11, -1002003004005, 33] and then updating leaves only the
            // negative id, stored under the new title.
            dao.removeDialogsFromLocalFolder(Arrays.asList(11L, 33L), stored);
            stored.title = "Job";
            dao.update(stored);
            stored = dao.getLocalFolderById(stored.id);
            assertEquals("Job", stored.title);
            assertEquals(Arrays.asList(-1002003004005L), stored.dialogs);

            dao.delete(stored);
            assertEquals(1, dao.getLocalFolders().size());
            dao.clearFolders();
            assertTrue(dao.getLocalFolders().isEmpty());
            return null;
        });
    }

    @Test
    public void locksAndUnlocksChats() throws Exception {
        onQueue(() -> {
            AppDao.LockedChatsDao dao = db().lockedChatsDao();
            List<TableModels.LockedDialog> many = new ArrayList<>();
            for (long id : new long[]{5, 6, 7}) {
                TableModels.LockedDialog locked = new TableModels.LockedDialog();
                locked.dialogId = id;
                many.add(locked);
            }
            // Dialog 5 is inserted alone and again in the batch, yet getAll shows three ids, so a
            // repeated dialogId replaces rather than duplicates.
            dao.insertOrUpdate(many.get(0));
            dao.insertOrUpdateMany(many);
            assertEquals(Arrays.asList(5L, 6L, 7L), dao.getAll());

            // delete takes the dialog id, not an entity.
            dao.delete(6L);
            assertEquals(Arrays.asList(5L, 7L), dao.getAll());
            dao.clear();
            assertTrue(dao.getAll().isEmpty());
            return null;
        });
    }

    @Test
    public void dropsExpiredNearbyMarksAndListsTheRest() throws Exception {
        onQueue(() -> {
            SupportSQLiteDatabase w = db().getOpenHelper().getWritableDatabase();
            long now = System.currentTimeMillis();
            // Times are epoch milliseconds. User 41's mark ended a minute ago and user 42's ends
            // in an hour.
            w.execSQL("INSERT INTO near_by_marked_users (user_id, expire_time) VALUES (?, ?)", new Object[]{41L, now - 60_000});
            w.execSQL("INSERT INTO near_by_marked_users (user_id, expire_time) VALUES (?, ?)", new Object[]{42L, now + 3_600_000});

            AppDao.ShopTableDAO dao = db().shopDao();
            dao.clearExpiredNearByMarkedUsers();
            List<TableModels.ShopDataModels.NearByMarkedUsers> marked = dao.getMarkedNearByusers();
            // Only the expired mark (41) is dropped, and 42 keeps its expire_time exactly.
            assertEquals(1, marked.size());
            assertEquals(42L, marked.get(0).user_id);
            assertEquals(now + 3_600_000, marked.get(0).expire_time);
            return null;
        });
    }

    @Test
    public void clearAllTablesEmptiesEveryTable() throws Exception {
        onQueue(() -> {
            RoomStorage db = db();
            TableModels.Draft draft = new TableModels.Draft();
            draft.title = "t";
            db.draftDao().insert(draft);
            TableModels.LockedDialog locked = new TableModels.LockedDialog();
            locked.dialogId = 9;
            db.lockedChatsDao().insertOrUpdate(locked);
            SupportSQLiteDatabase w = db.getOpenHelper().getWritableDatabase();
            // Raw inserts fill tables that no DAO here touches, showing that clearAllTables
            // reaches those tables too.
            w.execSQL("INSERT INTO MessageDeleted2 (dialog_id, message_id) VALUES (?, ?)", new Object[]{77L, 1});
            w.execSQL("INSERT INTO shop_table (channel_id, data, cache_time) VALUES (?, ?, ?)", new Object[]{3L, "{}", 1L});

            db.clearAllTables();
            for (String table : tables(w)) {
                // The table name labels the assertion, so a failure says which table still has
                // rows.
                assertEquals(table, 0, count(w, table));
            }
            return null;
        });
    }
}
