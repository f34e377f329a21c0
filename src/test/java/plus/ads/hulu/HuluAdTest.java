/*
 * Runs HuluAdDataController against a BackendServer seeded with two ads, one for this app and one
 * for another app id, and follows the whole path. fetchAds2 delivers only the matching ad to its
 * delegate on the main thread and keeps it in nativeAdResponse, NativeChannelHuluAd shows it, and
 * tapping the action opens the link and records a click in the server's ads table. A second test
 * points ApiClient at a local server that answers 503, to check how errors reach the delegate.
 */
package plus.ads.hulu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.ImageReceiver;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import plus.net.APIError;
import plus.net.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class HuluAdTest {

    /**
     * The second ad has another app_id and no resources, so a fetch filtered by APP_ID returns
     * exactly one ad.
     */
    private static final String SEED = "{\"ads\": [{\"id\": \"ad-1\", \"app_id\": \"" + HuluAdDataController.APP_ID + "\", \"platform\": \"android\","
            + " \"title\": \"Fresh coffee\", \"description\": \"Roasted this morning\", \"actionText\": \"Order now\", \"link\": \"https://shop.example/coffee\","
            + " \"adResource\": [{\"type\": \"square_photo\", \"media\": {\"mediaUrl\": \"https://cdn.example/square.jpg\"}},"
            + " {\"type\": \"horizontal_photo\", \"media\": {\"mediaUrl\": \"https://cdn.example/banner.jpg\"}}]},"
            + " {\"id\": \"ad-2\", \"app_id\": \"other-app\", \"title\": \"Not ours\"}]}";

    private BackendServer server;
    private HuluAdDataController controller;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(SEED);
        // Clearing slot 0 makes getInstance(0) build a new controller, so nativeAdResponse does
        // not carry over from another test.
        HuluAdDataController.instance[0] = null;
        controller = HuluAdDataController.getInstance(0);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Fetches as the host does and waits for the delegate; returns {response, error, ran on UI thread}. */
    private Object[] fetch() {
        AtomicReference<Object[]> result = new AtomicReference<>();
        controller.fetchAds2(HuluAdDataController.APP_ID, HuluAdDataController.AD_SPACE_ID, HuluAdDataController.PLATFORM, 5,
                (response, error) -> result.set(new Object[]{response, error, Looper.myLooper() == Looper.getMainLooper()}));
        // Polls up to 500 times, 10 ms apart (about 5 s), draining the main looper so that a
        // delegate posted there can run; on timeout it returns null.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignore) {
            }
        }
        return result.get();
    }

    @Test
    public void fetchesTheAppsAdsAndShowsOneThatOpensItsLinkAndCountsTheClick() throws Exception {
        Object[] result = fetch();
        List<?> ads = (List<?>) result[0];
        assertEquals(1, ads.size());
        assertNull(result[1]);
        assertEquals(true, result[2]);
        HuluAdDataSerializer.HuluAdResponse.HuluNativeAd ad = (HuluAdDataSerializer.HuluAdResponse.HuluNativeAd) ads.get(0);
        assertSame(ad, controller.nativeAdResponse);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeChannelHuluAd cell = new NativeChannelHuluAd(activity, null);
        activity.setContentView(cell);
        cell.setNativeAd(ad);
        ShadowLooper.idleMainLooper();

        TextView title = LaunchScreen.findText(cell, "Fresh coffee");
        assertNotNull(LaunchScreen.findText(cell, "Roasted this morning"));
        assertNotNull(LaunchScreen.findText(cell, "Ad"));
        ImageReceiver banner = findImage(cell).getImageReceiver();
        // Of the two resources, the banner takes the horizontal_photo one, not the square_photo
        // one.
        assertEquals("https://cdn.example/banner.jpg", banner.getImageLocation().path);
        // The card takes a quarter of the screen's width.
        View card = (View) title.getParent().getParent();
        // At xxhdpi, 360 dp is 1080 pixels, so the card should be about 270 pixels wide; the
        // tolerance of 1 allows for rounding.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 4, card.getWidth(), 1);

        // trackClicks is written before the tap, so that the click is sent to the server.
        activity.getSharedPreferences("HuluConfigPrefs", Context.MODE_PRIVATE).edit().putString("HuluConfig", "{\"trackClicks\":true}").commit();
        LaunchScreen.findText(cell, "Order now").performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://shop.example/coffee", opened.getDataString());
        // The click count reaches the server asynchronously, so the table is polled for up to
        // about 5 s until the field exists.
        for (int i = 0; i < 500 && server.table("ads").get(0).getAsJsonObject().get("clicks") == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, server.table("ads").get(0).getAsJsonObject().get("clicks").getAsInt());
    }

    @Test
    public void anHttpErrorWithoutAMessageReachesTheDelegateAsItsApiError() throws Exception {
        // Port 0 lets the system pick a free port. A length of -1 sends the 503 with no body, so
        // the error carries only the status.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unavailable.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        try {
            ApiClient.setServerAddress("http://127.0.0.1:" + unavailable.getAddress().getPort());
            Object[] result = fetch();
            assertNull(result[0]);
            assertEquals(503, ((APIError) result[1]).statusCode);
        } finally {
            // The server is stopped in finally, so its port is released even if an assertion
            // fails.
            unavailable.stop(0);
        }
    }

    /**
     * Searches depth first, root included, and returns the first BackupImageView it meets.
     */
    private static BackupImageView findImage(View view) {
        if (view instanceof BackupImageView) {
            return (BackupImageView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                BackupImageView found = findImage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
