/*
 * Tests each marketplace screen in Robolectric, opened the way its caller opens it: either a class
 * name with a Bundle of arguments, or a fragment built in code. The back end is BackendServer, fed
 * from a JSON seed that is parsed again before every test. A test may edit the parsed seed before
 * startServer serializes it, so those edits become rows on the server, and tearDown stops the
 * server afterwards. Assertions read the texts visible in the activity's decor view. waitForText
 * keeps running layout passes so that asynchronous answers are drawn before they are checked.
 */
package plus.marketplace;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each screen opened as its caller opens it, on the stand-in back end seeded from backend/marketplace.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MarketScreensTest {

    /**
     * Passed as chat_id when the profile is opened; the first test expects it to select the shop
     * whose name, rating, contact and products it asserts.
     */
    private static final long TECH_CORNER = 1000000001L;

    /**
     * Parsed fresh for every test, so products or collections that one test adds never leak into
     * the next.
     */
    private JsonObject seed;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root. The bytes are decoded as UTF-8 so that non-ASCII seed text compares equal to the
        // escaped characters in the assertions.
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/test/resources/backend/marketplace.json")), "UTF-8")).getAsJsonObject();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private void startServer() throws Exception {
        // The seed is serialized at the moment of the call, so every edit to it must come before
        // this line; later edits never reach the server.
        BackendServer.start(seed.toString());
    }

    /** Lets the UI and the back end's answers run until the screen shows the text. */
    private static void waitForText(LaunchActivity activity, String text) {
        // Ten seconds of wall-clock time. The loop ends either when the text is found or through
        // fail, whose message lists every visible text to help diagnose what the screen showed
        // instead.
        long end = System.currentTimeMillis() + 10000;
        while (LaunchScreen.findText(activity.getWindow().getDecorView(), text) == null) {
            if (System.currentTimeMillis() > end) {
                fail("never shown: " + text + " in " + LaunchScreen.texts(activity.getWindow().getDecorView()));
            }
            // Each pass gives the UI and the pending server answers a chance to run; without it,
            // the loop would spin on a screen that never changes.
            LaunchScreen.layout(activity);
        }
    }

    private static List<String> texts(LaunchActivity activity) {
        return LaunchScreen.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void shopProfileShowsTheShopAndItsPublicProducts() throws Exception {
        startServer();
        Bundle args = new Bundle();
        args.putLong("chat_id", TECH_CORNER);
        LaunchActivity activity = LaunchScreen.open(BusinessProfileActivity.class.getName(), args);

        waitForText(activity, "Tecno Spark 10");
        // The shop and its products are two requests: either may answer first.
        waitForText(activity, "Tech Corner \u2714");
        // The snapshot is taken only after both waits, so it holds the texts from both requests.
        List<String> texts = texts(activity);
        // The rating line is a star, the average with one decimal, the review count in
        // parentheses, then the number of products; 2 counts only this shop's public products.
        assertTrue(texts.contains("\u2605 4.0 (1) \u00B7 Products: 2"));
        assertTrue(texts.contains("Phones and accessories, delivered in Addis."));
        assertTrue(texts.contains("+251911000001"));
        assertTrue(texts.contains("Samsung A14"));
        // Both negative checks matter: the profile must drop the shop's own non-public product as
        // well as other shops' products.
        assertFalse("not public", texts.contains("Phone case"));
        assertFalse("another shop's", texts.contains("Office chair"));
    }

    @Test
    public void categoryPagesThroughItsProductsOnly() throws Exception {
        JsonArray products = seed.getAsJsonArray("products");
        // Adds twelve phones with ids 10 to 21 to the same shop, each with its own created_at.
        // Together with the seed's two public phones, that gives the 14 counted below.
        for (int i = 10; i < 22; i++) {
            // i is used both as the id and as the title suffix, so the first phone added is titled
            // Phone 10.
            products.add(JsonParser.parseString("{\"id\": " + i + ", \"title\": \"Phone " + i + "\", \"product_type\": \"phone\", \"shop\": -1001000000001,"
                    + " \"price\": 100, \"created_at\": \"2024-06-" + i + "T10:00:00Z\"}"));
        }
        startServer();
        Bundle args = new Bundle();
        args.putString("title", "Phones");
        // bus_type is the product type the category lists; the furniture product must not appear.
        args.putString("bus_type", "phone");
        args.putString("bus_image", "phone.png");
        LaunchActivity activity = LaunchScreen.open(BusinessCategoryFragment.class.getName(), args);

        // 14 public phones: the first page holds 10, the rest come as the list's end shows.
        waitForText(activity, "Phone 10");
        List<String> texts = texts(activity);
        assertTrue(texts.contains("Tecno Spark 10"));
        assertFalse(texts.contains("Office chair"));
        // Each product card shows one price starting with ETB, so exactly 14 proves that every
        // page was loaded and nothing was counted twice or left out.
        assertEquals(14, texts.stream().filter(t -> t.startsWith("ETB")).count());
    }

    @Test
    public void aFailedPageShowsItsErrorAndATapRetries() throws Exception {
        startServer();
        // Started and then stopped at once, so the screen's first load finds no server and fails.
        BackendServer.stop();
        Bundle args = new Bundle();
        args.putString("title", "Furniture");
        args.putString("bus_type", "furniture");
        LaunchActivity activity = LaunchScreen.open(BusinessCategoryFragment.class.getName(), args);
        long end = System.currentTimeMillis() + 10000;
        View retry = null;
        // Polled by hand instead of with waitForText because only the end of the error text is
        // fixed; the first part can vary, so texts are matched by the suffix Tap to retry.
        while (retry == null && System.currentTimeMillis() < end) {
            LaunchScreen.layout(activity);
            for (String text : texts(activity)) {
                if (text.endsWith("Tap to retry")) {
                    retry = LaunchScreen.findText(activity.getWindow().getDecorView(), text);
                }
            }
        }
        assertNotNull("error shown", retry);

        // The server is restarted before the tap so the retry can succeed. The click goes to the
        // parent of the text, which is the view holding the listener.
        startServer();
        ((View) retry.getParent()).performClick();
        // The furniture product can appear only after the retry's load succeeds.
        waitForText(activity, "Office chair");
    }

    @Test
    public void featuredShopsOpenTheirProfile() throws Exception {
        startServer();
        // The fragment is given the featured-shops query and a key string. The absent non-featured
        // shop shows that only the server's filtered answer is listed.
        LaunchActivity activity = LaunchScreen.open(new InstaShopFragment("https://api.shop.example/shops/?featured=true", "grandshop-featured-instashops"));

        waitForText(activity, "Home Goods");
        assertFalse("not featured", texts(activity).contains("Corner Kiosk"));
        LaunchScreen.tapRow(activity, "Tech Corner \u2714");
        // Tapping a shop row must push the profile screen, which then loads the shop's
        // description.
        assertTrue(activity.actionBarLayout.getLastFragment() instanceof BusinessProfileActivity);
        waitForText(activity, "Phones and accessories, delivered in Addis.");
    }

    @Test
    public void moreCollectionsKeepsTheGivenOnesLoadsTheNextPageAndOpensOne() throws Exception {
        JsonArray collections = seed.getAsJsonArray("collections");
        ArrayList<ShopDataSerializer.Collection> firstPage = new ArrayList<>();
        // Adds collections 3 to 12. The twelve Listings labels counted below assume the seed holds
        // two collections ahead of these.
        for (int i = 3; i <= 12; i++) {
            collections.add(JsonParser.parseString("{\"id\": " + i + ", \"title\": \"Collection " + i + "\", \"products\": [1]}"));
        }
        for (int i = 0; i < 10; i++) {
            // A deep copy, so removing shop changes only the object handed to the screen and not
            // the seed the server is built from.
            JsonObject collection = collections.get(i).getAsJsonObject().deepCopy();
            collection.remove("shop");
            firstPage.add(new com.google.gson.Gson().fromJson(collection, ShopDataSerializer.Collection.class));
        }
        startServer();
        // The screen receives ten collections already in hand plus the URL of page 2. It must keep
        // the ten and fetch the rest, Collection 11 and 12, from the server.
        LaunchActivity activity = LaunchScreen.open(new MoreCollectionFragment(firstPage, "https://api.shop.example/collections/?page=2"));

        waitForText(activity, "Collection 12");
        List<String> texts = texts(activity);
        assertTrue(texts.contains("Phones"));
        assertTrue(texts.contains("Collection 11"));
        // There is one Listings label per collection card, so twelve means the given ten plus the
        // second page, with nothing repeated.
        assertEquals(12, texts.stream().filter(t -> t.startsWith("Listings:")).count());

        LaunchScreen.tapRow(activity, "Phones");
        // Tapping a collection row opens its own screen, which loads the collection's products.
        assertTrue(activity.actionBarLayout.getLastFragment() instanceof CollectionFragment);
        waitForText(activity, "Samsung a14");
    }

    @Test
    public void searchShowsMatchesOfTheTypedTextOnly() throws Exception {
        startServer();
        LaunchActivity activity = LaunchScreen.open(SearchProductActivity.class.getName(), null);
        // Before anything is typed, the only text on screen is the field's hint.
        assertEquals(List.of("Search"), texts(activity));

        android.widget.EditText field = findEditText(activity.getWindow().getDecorView());
        field.setText("sam");
        // Idling the main looper for 300 ms lets tasks posted with a delay of up to that long run
        // before the wait begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForText(activity, "Samsung A14");
        assertFalse(texts(activity).contains("Tecno Spark 10"));

        field.setText("zzz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A query that matches nothing shows the empty message instead of a list.
        waitForText(activity, "No products found.");

        // Cleared text brings back the bare hint after a single layout pass, without the 300 ms
        // idle.
        field.setText("");
        LaunchScreen.layout(activity);
        assertEquals(List.of("Search"), texts(activity));
    }

    /**
     * A depth-first search in child order that returns the first EditText found, or null if the
     * tree holds none.
     */
    private static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void unlikingASavedProductTakesItOffTheList() throws Exception {
        startServer();
        LaunchActivity activity = LaunchScreen.open(LikeProductActivity.class.getName(), null);
        waitForText(activity, "Office chair");
        assertTrue(texts(activity).contains("Samsung A14"));

        View row = LaunchScreen.findText(activity.getWindow().getDecorView(), "Office chair");
        ((MarketRowCell) row.getParent()).getActionView().performClick();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds; the assertion that follows reports it if the row is still
        // there.
        while (texts(activity).contains("Office chair") && System.currentTimeMillis() < end) {
            LaunchScreen.layout(activity);
        }
        assertFalse(texts(activity).contains("Office chair"));
        // One like is left on the server, the other saved product's, so the unlike reached the
        // server and did not only remove a row on screen.
        assertEquals(1, BackendServer.get().table("likes").size());

        // A freshly opened screen loads the list from the server again, so the removed product
        // must stay gone.
        LaunchActivity reopened = LaunchScreen.open(LikeProductActivity.class.getName(), null);
        waitForText(reopened, "Samsung A14");
        assertFalse(texts(reopened).contains("Office chair"));
    }

    @Test
    public void photoViewerShowsThePhotosAndBackClosesIt() {
        // The images are built in code and handed to the viewer directly, so this test needs no
        // server.
        ArrayList<ShopDataSerializer.ProductImage> images = new ArrayList<>();
        for (String name : new String[]{"t1.jpg", "t2.jpg"}) {
            ShopDataSerializer.ProductImage image = new ShopDataSerializer.ProductImage();
            image.photo = name;
            images.add(image);
        }
        LaunchActivity activity = LaunchScreen.open(new ProductPhotoViewer(images));
        // The counter, showing the current photo's position and the total, is the only text the
        // viewer shows.
        assertEquals(List.of("1 / 2"), texts(activity));

        // Back closes the viewer, and because it was the only fragment, the stack ends up empty.
        activity.onBackPressed();
        LaunchScreen.layout(activity);
        assertNull(activity.actionBarLayout.getLastFragment());
    }

    @Test
    public void firstOpenShowsTheIntroWhoseStartOpensTheMarketplace() throws Exception {
        startServer();
        // Clearing the shared preferences makes this count as a first open, with the intro not yet
        // seen.
        ShopDataController.getGlobalShopPreference().edit().clear().commit();
        LaunchActivity activity = LaunchScreen.open(new SearchProductActivity());
        // The search screen serves only as the fragment openSelf starts from, so the stack holds
        // it with the intro on top.
        MarketPlaceActivity.openSelf(activity.actionBarLayout.getLastFragment());
        LaunchScreen.layout(activity);
        assertTrue(activity.actionBarLayout.getLastFragment() instanceof HuluchatIntroActivity);
        assertTrue(texts(activity).contains("Marketplace"));

        LaunchScreen.findText(activity.getWindow().getDecorView(), "Start").performClick();
        LaunchScreen.layout(activity);
        // Start records marketplace_intro and replaces the intro with the marketplace. The stack
        // size of 2 shows the intro was removed, not kept underneath.
        assertTrue(ShopDataController.getGlobalShopPreference().getBoolean("marketplace_intro", false));
        assertTrue(activity.actionBarLayout.getLastFragment() instanceof MarketPlaceActivity);
        assertEquals(2, activity.actionBarLayout.getFragmentStack().size());
    }
}
