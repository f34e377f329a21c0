/*
 * Helpers for tests that build a marketplace fragment themselves and show it on a fresh
 * LaunchActivity, against a back end seeded from the classpath resource market.json. Unlike
 * HomeScreens, open does not record the activity for closeAll. Its waitFor also sleeps 5 ms
 * between layout passes and asserts once at the end instead of failing inside the loop.
 */
package plus.marketplace;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import plus.PlusConfigTest;
import plus.net.ServicesDataControllerTest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the marketplace screens against the stand-in back end seeded from backend/market.json. */
final class MarketScreens {

    private MarketScreens() {
    }

    /** Starts the back end on market.json and signs the app in with its token. */
    static BackendServer start() throws Exception {
        PlusConfigTest.reload();
        // Read from the classpath root; try-with-resources closes the stream once the server has
        // its seed.
        try (InputStream in = MarketScreens.class.getResourceAsStream("/backend/market.json")) {
            BackendServer server = BackendServer.start(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            ServicesDataControllerTest.signIn(server);
            return server;
        }
    }

    /** LaunchActivity showing the fragment, as a caller's presentFragment shows it. */
    static LaunchActivity open(BaseFragment fragment) {
        // A new LaunchActivity per call. The fragment is pushed onto its action bar layout and
        // laid out once before being returned.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.actionBarLayout.presentFragment(fragment);
        LaunchScreen.layout(activity);
        return activity;
    }

    /** Runs the UI thread until the condition holds (at most 10 s). */
    static void waitFor(LaunchActivity activity, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Stops when the condition holds or the 10 s deadline passes. A final layout pass and the
        // assertion give the condition one last check after the deadline.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            LaunchScreen.layout(activity);
            // The short sleep gives work on other threads time between layout passes.
            Thread.sleep(5);
        }
        LaunchScreen.layout(activity);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the screen shows the text, and returns its view. */
    static TextView waitForText(LaunchActivity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        waitFor(activity, () -> LaunchScreen.findText(root, text) != null);
        // Looked up again because the wait does not keep the found view.
        return LaunchScreen.findText(root, text);
    }

    static void idle() {
        // Runs the main looper's tasks that are due now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertShown(LaunchActivity activity, String text) {
        assertShownIn(activity.getWindow().getDecorView(), text);
    }

    static void assertShownIn(View root, String text) {
        assertNotNull(text, LaunchScreen.findText(root, text));
    }
}
