/*
 * Shared steps for the premium tests, built around Robolectric's paused main looper. Back-end
 * replies arrive on OkHttp threads and post their results to the UI thread, so await and settle
 * keep running that looper while they wait. start clears the signed-in user and the URLs recorded
 * by Browser, then loads the seed file. signIn and remoteConfig set up the state a screen reads.
 * tap, shows and find search the view tree, and requests counts the server's log per path.
 */
package plus.marketplace.premium;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.telegram.messenger.UserConfig;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.LaunchScreen;
import org.telegram.tgnet.TLRPC;

import backend.BackendServer;
import plus.marketplace.RemoteConfigManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the premium tests. */
final class PremiumTesting {

    /** Activates these Remote Config values ("key=value,..."; "" for the app's defaults). */
    static void remoteConfig(String values) {
        // The values go in through a system property before fetchAndActivate runs; both callbacks
        // are empty, so a failed fetch goes unreported.
        System.setProperty("remoteconfig", values);
        RemoteConfigManager.getInstance().fetchAndActivate(new RemoteConfigManager.RemoteConfigCallback() {
            @Override
            public void onFetchSuccess() {
            }

            @Override
            public void onFetchFailure() {
            }
        });
    }

    /** Runs the UI thread until the condition holds (replies come from the back end's thread). */
    static void await(BooleanSupplier condition) {
        // Waits for up to five seconds; if time runs out, the final assertTrue fails with "timed
        // out".
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs the UI work posted so far, then sleeps briefly so network threads can
            // make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs this user in on account 0. */
    static TLRPC.User signIn(long id, String first, String username, String phone) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.first_name = first;
        user.username = username;
        user.phone = phone;
        // The user holds only these fields; tests change username or phone on the returned object
        // to alter what the screen reads next.
        UserConfig.getInstance(0).setCurrentUser(user);
        return user;
    }

    /** The back end seeded with backend/premium.json, no one signed in to the host, no URL opened. */
    static BackendServer start() throws Exception {
        // Clears what the previous test left behind before the seed file is loaded.
        UserConfig.getInstance(0).setCurrentUser(null);
        Browser.openedUrls.clear();
        return BackendServer.startFromFile("src/test/resources/backend/premium.json");
    }

    /** Taps the clickable view that shows this text, as a finger does: a disabled one ignores it. */
    static void tap(View root, String text) {
        View view = LaunchScreen.findText(root, text);
        assertNotNull(text, view);
        // Climbs from the text view to the nearest ancestor that has a click listener, because a
        // label is often not clickable itself; if no ancestor has one, the climb fails at the top
        // of the tree.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // A disabled view is skipped without an error, so a test proves a button is disabled by
        // seeing that no request follows.
        if (view.isEnabled()) {
            view.performClick();
        }
        // Runs the work the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(View root, String text) {
        TextView view = LaunchScreen.findText(root, text);
        // isShown needs this view and all of its ancestors to be visible, so a text inside a
        // hidden panel does not count.
        return view != null && view.isShown();
    }

    /** How many requests the back end got for this path. */
    static long requests(BackendServer server, String path) {
        // The server's thread appends to received, so the count is taken under its lock.
        synchronized (server) {
            return server.received.stream().filter(r -> r.path.equals(path)).count();
        }
    }

    /** Waits until the back-end calls in flight, and those their answers start, have answered. */
    static void settle() {
        okhttp3.Dispatcher dispatcher = plus.net.ApiClient.getHttpClient().dispatcher();
        // Idling may run callbacks that start new calls, so the loop repeats until a pass leaves
        // nothing running or queued.
        do {
            await(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0);
    }

    /** The first shown view of this type under the root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // A hidden subtree is skipped whole, matches included; the search is depth-first, so the
        // first match in child order wins.
        if (!root.isShown()) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
