/*
 * Drives HulugramPremiumFragment, opened through LaunchScreen, against a freshly seeded
 * BackendServer. The tests cover the plan list's order and a purchase, the checks that stop a
 * purchase, a disabled button when there are no plans, the cached plan list and its replacement,
 * the fallback to a legacy list endpoint, and closing when remote config turns premium off.
 * Requests are counted per path to prove which calls were made and which were never sent. tearDown
 * stops the server and resets remote config to its defaults, so a disabled flag cannot leak into
 * the next test.
 */
package plus.marketplace.premium;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.BackendServer;
import plus.net.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plus.marketplace.premium.PremiumTesting.await;
import static plus.marketplace.premium.PremiumTesting.requests;
import static plus.marketplace.premium.PremiumTesting.shows;
import static plus.marketplace.premium.PremiumTesting.tap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HulugramPremiumFragmentTest {

    /**
     * Paths passed to requests to count purchase and recipient-lookup calls.
     */
    private static final String PURCHASE = "/services/premium/purchase/";
    private static final String RECIPIENT = "/services/premium/recipient/";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = PremiumTesting.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        PremiumTesting.remoteConfig("");
    }

    /**
     * Opens the fragment, waits for the plan request and any calls its answer starts, then runs a
     * layout pass before anything is tapped or checked.
     */
    private LaunchActivity open() {
        LaunchActivity activity = LaunchScreen.open(HulugramPremiumFragment.class.getName(), null);
        PremiumTesting.settle();
        LaunchScreen.layout(activity);
        return activity;
    }

    private static View decor(LaunchActivity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void showsTheActivePlansLongestFirstAndBuysTheChosenOne() {
        PremiumTesting.signIn(7, "Abebe", "abebe", "+251 911 223344");
        LaunchActivity activity = open();

        List<String> texts = LaunchScreen.texts(decor(activity));
        // The slice from the first label to the last covers three active plans in order: a
        // duration label, an optional discount badge, a price, then the label again. The middle
        // plan is priced in dollars, and the last plan has no badge.
        assertEquals(List.of("1 ዓመት", "-20%", "Br 4,700", "1 ዓመት", "6 ወራት", "-8%", "$23.99", "6 ወራት", "3 ወራት", "Br 1,500", "3 ወራት"),
                texts.subList(texts.indexOf("1 ዓመት"), texts.lastIndexOf("3 ወራት") + 1));
        // The seeded inactive plan must not show up at all, not even at the end of the list.
        assertFalse("inactive 1-month plan", texts.contains("1 ወር"));
        assertTrue("the feature list", texts.contains("የማረጋገጫ ምልክት"));
        // Choosing the third plan changes the buy button to its Br 1,500 price, which is the text
        // the next tap looks for.
        tap(decor(activity), "3 ወራት");
        tap(decor(activity), "በBr 1,500 ይግዙ");

        // The purchase answer arrives on the network thread, so await pumps the main looper until
        // Browser has recorded the URL.
        await(() -> !Browser.openedUrls.isEmpty());
        JsonObject purchase = server.table("premium_purchases").get(0).getAsJsonObject();
        // The checkout URL is built from the server's address and the id of the first purchase.
        assertEquals(List.of(server.address() + "/pay/premium/1/"), Browser.openedUrls);
        assertEquals(3, purchase.get("months").getAsInt());
        // The stored phone number is the signed-in one with its plus sign and spaces removed.
        assertEquals("251911223344", purchase.get("phone_number").getAsString());
        assertEquals("unpaid", purchase.get("status").getAsString());
        // Once it hands the checkout to the browser, the fragment finishes the activity.
        assertTrue("closed", activity.isFinishing());
    }

    @Test
    public void eachPurchaseCheckStopsWithItsMessage() {
        // Signed in with no username and a phone number that does not start with 251, so the first
        // two checks both have something to refuse.
        TLRPC.User user = PremiumTesting.signIn(7, "Abebe", null, "+14155550123");
        LaunchActivity activity = open();

        tap(decor(activity), "በBr 4,700 ይግዙ");
        // A missing username is refused with an alert dialog, whose title is read through its
        // shadow; the null guard turns a missing dialog into a failed comparison rather than an
        // exception.
        assertEquals("የተጠቃሚ ስም ያስፈልጋል", ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : org.robolectric.Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        user.username = "abebe";
        tap(decor(activity), "በBr 4,700 ይግዙ");
        // Once a username exists, the phone number is refused next, with a toast.
        assertEquals("ፕሪሚየም ለመግዛት በ251 የሚጀምር የኢትዮጵያ ስልክ ቁጥር ይጠቀሙ።", ShadowToast.getTextOfLatestToast());
        // A local number that starts with 0 passes the phone check, so this tap reaches the
        // recipient lookup, and the lookup finds no one for the unknown username.
        user.phone = "0911223344";
        user.username = "nobody";
        tap(decor(activity), "በBr 4,700 ይግዙ");
        await(() -> "ተቀባዩ አልተገኘም።".equals(ShadowToast.getTextOfLatestToast()));

        // One lookup and no purchase: the first two checks stopped before any request was sent,
        // and the failed lookup stopped the purchase.
        assertEquals(1, requests(server, RECIPIENT));
        assertEquals(0, requests(server, PURCHASE));
        assertTrue(Browser.openedUrls.isEmpty());
    }

    @Test
    public void withNoPlansTheButtonStaysOff() {
        // Removing index 0 again and again deletes the first three seeded package rows.
        server.table("premium_packages").remove(0);
        server.table("premium_packages").remove(0);
        server.table("premium_packages").remove(0);
        PremiumTesting.signIn(7, "Abebe", "abebe", "251911223344");
        LaunchActivity activity = open();

        // With no plan chosen, the button shows only its bare label and is disabled; tap skips
        // disabled views, so no lookup is sent.
        tap(decor(activity), "ይግዙ");
        assertEquals(0, requests(server, RECIPIENT));
    }

    @Test
    public void theCachedPlansShowFirstAndAnEmptiedServerListReplacesThem() throws Exception {
        // Puts a one-plan list into the fragment's preferences; commit writes it before the screen
        // opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("premium_purchase", Context.MODE_PRIVATE).edit()
                .putString("packages_json", "[{\"months\":2,\"etb_value\":900}]").commit();
        // With the server stopped, the plan can only come from the cache.
        BackendServer.stop();
        LaunchActivity offline = LaunchScreen.open(HulugramPremiumFragment.class.getName(), null);
        assertTrue("the cached plan while the server is down", shows(decor(offline), "2 ወራት"));

        server = PremiumTesting.start();
        // Every seeded package is marked inactive, so the server answers with an empty list. That
        // empty list must replace the cached plan, leaving the empty-state message.
        server.table("premium_packages").get(0).getAsJsonObject().addProperty("is_active", false);
        server.table("premium_packages").get(1).getAsJsonObject().addProperty("is_active", false);
        server.table("premium_packages").get(2).getAsJsonObject().addProperty("is_active", false);
        LaunchActivity activity = open();
        assertFalse(shows(decor(activity), "2 ወራት"));
        assertTrue(shows(decor(activity), "አሁን ምንም የፕሪሚየም ዕቅዶች የሉም።"));
    }

    @Test
    public void theLegacyListIsAskedWhenTheNewOneAnswers404() throws Exception {
        // A back end from before the new call: 404 for it, the list on the legacy one.
        HttpServer old = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the legacy path answers 200; every other path answers 404, and a length of -1 sends
        // no body at all.
        old.createContext("/", exchange -> {
            boolean legacy = exchange.getRequestURI().getPath().equals("/services/premium/packages/public/");
            byte[] body = legacy ? "[{\"months\":24,\"etb_value\":8000}]".getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.sendResponseHeaders(legacy ? 200 : 404, legacy ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        old.start();
        // Points ApiClient at this server, so the fragment's calls go there.
        ApiClient.setServerAddress("http://127.0.0.1:" + old.getAddress().getPort());
        try {
            LaunchActivity activity = open();
            assertTrue(shows(decor(activity), "24 ወራት"));
            // The price on the buy button is etb_value 8000, formatted with a thousands separator.
            assertTrue(shows(decor(activity), "በBr 8,000 ይግዙ"));
        } finally {
            // The extra server is stopped even when an assertion fails.
            old.stop(0);
        }
    }

    @Test
    public void theScreenClosesWhenRemoteConfigTurnsPremiumOff() {
        PremiumTesting.remoteConfig("premium_enabled=false");
        LaunchActivity activity = LaunchScreen.open(HulugramPremiumFragment.class.getName(), null);

        assertTrue(activity.isFinishing());
        // Nothing reached the server, so the flag is checked before the plan list is requested.
        assertEquals(0, server.received.size());
    }
}
