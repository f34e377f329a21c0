/*
 * Shared feed test support, built around load. load drops per-account singletons, then loads the
 * given host JSON so a test starts from that data. sample reads the bundled JSON, and settle
 * drains the storage queue and then the main looper. findAll and find walk a view tree for
 * assertions.
 */
package plus.feed;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DownloadController;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.HostDataLoader;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.PhotoViewer;

import plus.database.DataStorage;

import static org.robolectric.Shadows.shadowOf;

/** The sample data file, a clean host stand-in per test, and view lookups. */
public final class FeedTestData {

    private FeedTestData() {}

    /** Forgets every per-account singleton the feed touches (static state outlives a test), then loads the JSON. */
    public static void load(String json) throws Exception {
        DataStorage storage = DataStorage.getInstance(0);
        // The database is closed on the storage queue while the test blocks for at most 30
        // seconds, and only then is the queue quit. get throws TimeoutException if the close takes
        // longer.
        FutureTask<Void> close = new FutureTask<>(() -> storage.getDatabase().close(), null);
        storage.getStorageQueue().postRunnable(close);
        close.get(30, TimeUnit.SECONDS);
        storage.getStorageQueue().quitSafely();
        for (Class<?> type : new Class<?>[]{MessagesController.class, MessagesStorage.class, ConnectionsManager.class, FileLoader.class,
                NotificationCenter.class, DownloadController.class, MediaDataController.class, ContactsController.class,
                FeedController.class, FeedConfig.class, StoryDataController.class, DataStorage.class, PhotoViewer.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as this very class, or as an array of it, are touched.
                // That catches single instances as well as per-account instance arrays.
                if (Modifier.isStatic(field.getModifiers()) && (field.getType() == type || field.getType().getComponentType() == type)) {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // Arrays are emptied in place, which works even for final array fields. A
                    // final field that is not an array is left as it is.
                    if (value != null && value.getClass().isArray()) {
                        for (int i = 0; i < Array.getLength(value); i++) {
                            Array.set(value, i, null);
                        }
                    } else if (!Modifier.isFinal(field.getModifiers())) {
                        field.set(null, null);
                    }
                }
            }
        }
        // Autoplay is forced on so every test starts from the same video setting, whatever an
        // earlier test set.
        SharedConfig.autoplayVideo = true;
        HostDataLoader.load(json);
    }

    public static String sample() throws Exception {
        try (InputStream in = FeedTestData.class.getResourceAsStream("/data/feed.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets queued storage work and then the UI thread run. */
    public static void settle() throws Exception {
        // The empty task is queued behind pending storage work, and waiting on it (at most 30
        // seconds) is what drains that work before the UI thread runs.
        FutureTask<Void> done = new FutureTask<>(() -> {}, null);
        DataStorage.getInstance(0).getStorageQueue().postRunnable(done);
        done.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown views of a type, in tree order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so a visible child of a hidden
        // parent is never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = findAll(root, type);
        // Returns null when nothing matches, otherwise the first match in depth-first order.
        return found.isEmpty() ? null : found.get(0);
    }
}
