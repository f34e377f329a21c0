/*
 * Static helpers for the home-screen tests. They start and sign in to the back end, open screens
 * through LaunchScreen while recording them, and pump the UI with LaunchScreen.layout until a text
 * or condition appears, within a 10 s budget. They also tap the way a user does and find views by
 * a depth-first walk. The one piece of shared state is the opened list: open adds to it, and
 * closeAll finishes every fragment and empties it, so each test class calls closeAll in its
 * @After.
 */
package plus.marketplace;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import plus.PlusConfigTest;
import plus.net.ServicesDataControllerTest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** The marketplace home screens on the stand-in back end seeded from backend/home.json. */
final class HomeScreens {

    /**
     * No instances; every member is static.
     */
    private HomeScreens() {
    }

    static String seed() throws Exception {
        // The path is relative to the working directory of the test run, and the bytes are decoded
        // as UTF-8.
        return new String(Files.readAllBytes(Paths.get("src/test/resources/backend/home.json")), "UTF-8");
    }

    /** Starts the back end on the seed and signs the app in with its token. */
    static BackendServer start(String seed) throws Exception {
        // Config is reloaded before the server starts and before sign-in, so both see fresh
        // settings.
        PlusConfigTest.reload();
        BackendServer server = BackendServer.start(seed);
        ServicesDataControllerTest.signIn(server);
        return server;
    }

    /**
     * Every LaunchActivity opened since the last closeAll. Because the list is static, it outlives
     * a test unless closeAll empties it.
     */
    private static final java.util.ArrayList<LaunchActivity> opened = new java.util.ArrayList<>();

    /** Opens the screen as the start command does. */
    static LaunchActivity open(Class<?> screen) {
        LaunchActivity activity = LaunchScreen.open(screen.getName(), null);
        opened.add(activity);
        return activity;
    }

    /** Closes every screen that open showed, so none goes on hearing notifications. */
    static void closeAll() {
        for (LaunchActivity activity : opened) {
            // Finishes the top fragment until top returns null. The loop relies on finishFragment
            // removing that fragment from the stack.
            while (top(activity) != null) {
                top(activity).finishFragment();
            }
        }
        opened.clear();
    }

    /** Runs the UI and the back end's answers until the screen shows the text. */
    static View waitForText(LaunchActivity activity, String text) {
        // 10,000 ms of wall-clock time. fail throws, which ends the loop, and its message lists
        // every text on screen to show what was there instead.
        long end = System.currentTimeMillis() + 10000;
        View view;
        while ((view = LaunchScreen.findText(activity.getWindow().getDecorView(), text)) == null) {
            if (System.currentTimeMillis() > end) {
                fail("never shown: " + text + " in " + LaunchScreen.texts(activity.getWindow().getDecorView()));
            }
            // Each layout pass lets queued UI work and the back end's answers run before the next
            // search.
            LaunchScreen.layout(activity);
        }
        return view;
    }

    static void waitFor(LaunchActivity activity, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Same pumping loop as waitForText, for any condition; the failure message is shorter.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            LaunchScreen.layout(activity);
        }
    }

    /** Taps the text as the user does: the nearest view that takes clicks gets it. */
    static void tap(LaunchActivity activity, String text) {
        View view = waitForText(activity, text);
        // Climbs from the text view to the nearest ancestor with a click listener, such as a row
        // or button wrapping a label. This assumes some ancestor takes clicks.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // A layout pass after the click, so any screen the click opens is already on top when the
        // caller checks.
        LaunchScreen.layout(activity);
    }

    /** Taps the list row that shows the text, once it shows. */
    static void tapRow(LaunchActivity activity, String text) {
        // Waits first so that the row exists before LaunchScreen.tapRow looks for it.
        waitForText(activity, text);
        LaunchScreen.tapRow(activity, text);
    }

    /** Closes the screen on top, as the back button does, and lets the one below settle. */
    static void back(LaunchActivity activity) {
        top(activity).finishFragment();
        LaunchScreen.layout(activity);
    }

    static BaseFragment top(LaunchActivity activity) {
        // The last fragment in the action bar layout's stack; closeAll's loop ends when this is
        // null.
        return activity.actionBarLayout.getLastFragment();
    }

    /** The screen's main list: the first list in its view tree. */
    static RecyclerView list(View root) {
        // Pre-order, depth-first: the root itself, then each child subtree in order. The first
        // RecyclerView met wins, even if a later sibling holds another list.
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user pulls the screen's refresh layout down far enough to refresh. */
    /** Pulls once what the screen asked for has been answered, as a user does. */
    static void pullToRefresh(LaunchActivity activity) throws Exception {
        // Settles pending work first, so the refresh does not overlap answers still arriving from
        // the first load.
        LaunchScreen.settle(activity);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = find(activity.getWindow().getDecorView(), androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class);
        assertNotNull(layout);
        // mListener is SwipeRefreshLayout's private listener. Showing the spinner and calling
        // onRefresh on it does what a completed drag would, without touch events.
        Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        LaunchScreen.layout(activity);
    }

    static <T> T find(View root, Class<T> type) {
        // The same pre-order walk as list, for any view class; it returns null when nothing in the
        // tree matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
