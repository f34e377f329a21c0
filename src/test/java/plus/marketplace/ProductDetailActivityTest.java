/*
 * Tests the product detail screen in Robolectric, opened by class name with item_id and source,
 * against a server built from the parsed product seed. setUp signs in user 1001 before any screen
 * opens, and startServer also signs that user in to the server. Tests change the seed before
 * startServer, or server rows afterwards, to steer what the screen loads. Every screen opened is
 * recorded in the static list opened so that tearDown can close its fragments, then stop the
 * server and reset the user and stored messages. The helpers tap, tapInDialog and tapMenu imitate
 * finger taps on the screen, in dialogs and in the action bar, and each follows its tap with a
 * layout pass so the results show.
 */
package plus.marketplace;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import plus.PlusConfigTest;
import plus.marketplace.component.ProductContainer;
import plus.net.ServicesDataControllerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product screen as the app opens it (Bundle item_id, source), on the stand-in back end seeded
 * from backend/product.json: product 1 is Tech Corner's, product 4 is in the user's own shop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ProductDetailActivityTest {

    /**
     * Named as a string, the way the app opens the screen, rather than through a class reference.
     */
    private static final String SCREEN = "plus.marketplace.ProductDetailActivity";
    /**
     * A two-line description that must appear as one text and be copied intact, newline included.
     */
    private static final String DESCRIPTION = "Like new, used for three months.\nComes with its box and charger.";

    private JsonObject seed;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The config is reloaded before each test, ahead of reading the seed and setting the user.
        PlusConfigTest.reload();
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/test/resources/backend/product.json")), "UTF-8")).getAsJsonObject();
        // User 1001 is both the current user and clientUserId. Product 4 is in this user's own
        // shop, and the reviews and offers the tests create are attributed to 1001.
        TLRPC.User me = new TLRPC.User();
        me.id = 1001;
        me.first_name = "Abebe";
        UserConfig.getInstance(0).setCurrentUser(me);
        UserConfig.getInstance(0).clientUserId = 1001;
    }

    /**
     * Static because the static open records each activity here; tearDown empties it after closing
     * the screens.
     */
    private static final java.util.List<LaunchActivity> opened = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        // Closed screens stop hearing NotificationCenter, which outlives the test.
        for (LaunchActivity activity : opened) {
            // Pops fragments one at a time until the stack is empty.
            while (activity.actionBarLayout.getLastFragment() != null) {
                activity.actionBarLayout.closeFragment(activity.actionBarLayout.getLastFragment());
            }
        }
        opened.clear();
        BackendServer.stop();
        // Resets the user and clears stored messages, so the next test's messages.get(0) finds its
        // own first message.
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).clientUserId = 0;
        MessagesStorage.getInstance(0).messages.clear();
    }

    private void startServer() throws Exception {
        // Serializes the seed as it stands now, so seed edits must come first; the server is then
        // signed in as well.
        server = BackendServer.start(seed.toString());
        ServicesDataControllerTest.signIn(server);
    }

    private static LaunchActivity open(int productId) {
        Bundle args = new Bundle();
        args.putInt("item_id", productId);
        // source says where the product was opened from; the first test expects this open to count
        // a view.
        args.putString("source", "recommended");
        LaunchActivity activity = LaunchScreen.open(SCREEN, args);
        opened.add(activity);
        return activity;
    }

    private static BaseFragment top(LaunchActivity activity) {
        return activity.actionBarLayout.getLastFragment();
    }

    private static View decor(LaunchActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Throws if no dialog has been shown, which is why tapInDialog waits for a dialog before
     * calling it.
     */
    private static View dialogRoot() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the text as a finger does: the view under it that takes taps gets the click. */
    private static void tap(LaunchActivity activity, View root, String text) throws Exception {
        // Waits for the text, then climbs to the nearest ancestor with a click listener; if no
        // ancestor has one, it clicks the topmost view it reached.
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(root, text) != null);
        View view = LaunchScreen.findText(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        LaunchScreen.layout(activity);
    }

    private static void tapInDialog(LaunchActivity activity, String text) throws Exception {
        MarketScreens.waitFor(activity, () -> ShadowDialog.getLatestDialog() != null && LaunchScreen.findText(dialogRoot(), text) != null);
        // A button of that name rather than a title that says the same.
        for (int id : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            android.widget.Button b = dialogRoot().findViewById(id);
            if (b != null && b.getVisibility() == View.VISIBLE && text.equals(b.getText().toString())) {
                b.performClick();
                LaunchScreen.layout(activity);
                return;
            }
        }
        // With no such button, the text is tapped as a plain view inside the dialog.
        tap(activity, dialogRoot(), text);
    }

    /** Taps the action bar item of that id, or the overflow item that holds it. */
    private static void tapMenu(LaunchActivity activity, int id) {
        // Action bar items carry their id as a tag. An item missing from the bar is reached
        // through the overflow button, tag 3.
        View item = top(activity).getActionBar().findViewWithTag(id);
        if (item != null) {
            item.performClick();
        } else {
            top(activity).getActionBar().findViewWithTag(3).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's listener is called directly with the item, because the shadow popup is
            // never clicked.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        }
        LaunchScreen.layout(activity);
    }

    private static void runDelayed(LaunchActivity activity, long millis) {
        // Delayed tasks due within millis run before the layout pass draws their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        LaunchScreen.layout(activity);
    }

    private static JsonObject row(JsonElement element) {
        return element.getAsJsonObject();
    }

    /**
     * Tests edit the rows got here to change what later requests return, as the refresh and order
     * tests do.
     */
    private List<JsonObject> table(String name) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : server.table(name)) {
            rows.add(row(e));
        }
        return rows;
    }

    @Test
    public void showsTheProductWithTheRowsOfItsDetailLayout() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Similar Listing");
        // Both texts are awaited before the snapshot, so every row of the layout is present when
        // it is read.
        MarketScreens.waitForText(activity, "Fast seller, phone as described.");
        List<String> texts = LaunchScreen.texts(decor(activity));

        // Covers every row of the detail layout: the prices, views, posting time, stock and
        // badges, actions, attributes, description, shop, place, coordinates to six decimals, the
        // review, the similar listing and the buy buttons.
        for (String shown : new String[]{"Tecno Spark 10", "ETB 15,000", "ETB 17,000", "42 views", "Posted on Jan 1, 2025 10:00",
                "In stock", "Verified shop", "Delivery available", "Call", "Message", "Brand", "Tecno", "Storage", "128 GB",
                "Color", "Blue", DESCRIPTION, "Tech Corner \u2713", "Bole, Addis Ababa", "Location", "(9.030000,38.740000)",
                "Fast seller, phone as described.", "Samsung a14", "Make Offer", "Buy"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // Opening it from a list counts a view.
        assertEquals(42, row(server.table("products").get(0)).get("view_count").getAsInt());
    }

    @Test
    public void thePhotoIsDownloadedFromTheBackEnd() throws Exception {
        // The server is started from the file itself instead of the parsed seed.
        server = BackendServer.startFromFile("src/test/resources/backend/product.json");
        ServicesDataControllerTest.signIn(server);
        LaunchActivity activity = open(1);
        java.util.function.Supplier<android.graphics.Bitmap> shown = () -> {
            // The pager may not exist yet, so the supplier returns null until it does.
            View pager = LaunchScreen.find(decor(activity), plus.marketplace.component.ProductPagerCell.class);
            return pager == null ? null : LaunchScreen.find(pager, org.telegram.ui.Components.BackupImageView.class).getImageReceiver().getBitmap();
        };
        MarketScreens.waitFor(activity, () -> shown.get() != null);
        android.graphics.Bitmap file = android.graphics.BitmapFactory.decodeFile("src/test/resources/backend/media/phone_front.png");
        // Only the top-left pixel is compared, against the same image decoded from the media file.
        assertEquals(file.getPixel(0, 0), shown.get().getPixel(0, 0));
    }

    @Test
    public void aFailedLoadSaysSoAndATapLoadsItAgain() throws Exception {
        startServer();
        BackendServer.stop();
        LaunchActivity activity = open(1);
        // waitForText returns the failure text. Its parent is the overlay, whose second child is
        // tapped to retry.
        View failed = MarketScreens.waitForText(activity, "Failed to load product!");

        startServer();
        ViewGroup overlay = (ViewGroup) failed.getParent();
        overlay.getChildAt(1).performClick();
        // 400 ms lets the retry's delayed reload run.
        runDelayed(activity, 400);
        MarketScreens.waitForText(activity, "Brand");
    }

    @Test
    public void pullingToRefreshShowsTheProductAsTheServerNowHasIt() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Similar Listing");

        // Renamed on the server before the pull, so the refreshed screen must show the new title.
        table("products").get(0).addProperty("title", "Tecno Spark 20");
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = find(decor(activity), androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class);
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        MarketScreens.waitForText(activity, "Tecno Spark 20");
        // The refresh also reloads the similar listing, which appears again after the delay.
        runDelayed(activity, 400);
        MarketScreens.waitForText(activity, "Similar Listing");
    }

    @Test
    public void aLayoutWithoutAPriceStillShowsTheProduct() throws Exception {
        // Removes the third entry of the phone-detail layout. The product must still load, and
        // Make Offer must still respond to a tap.
        seed.getAsJsonObject("configurations").getAsJsonArray("phone-detail").remove(2);
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");
        tap(activity, decor(activity), "Make Offer");
    }

    @Test
    public void aProductWithoutSimilarListingsOrPicturesStillOpens() throws Exception {
        for (int i = 1; i < 4; i++) {
            // Rows 1 to 3 get a type product 1 does not share, so no similar listing is found.
            row(seed.getAsJsonArray("products").get(i)).addProperty("product_type", "tablet");
        }
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");
        LaunchScreen.settle(activity);
        runDelayed(activity, 400);
        assertNull(LaunchScreen.findText(decor(activity), "Similar Listing"));

        // The second open loads product 1 with its images removed on the server.
        table("products").get(0).remove("images");
        LaunchActivity withoutPictures = open(1);
        LaunchScreen.settle(withoutPictures);
        runDelayed(withoutPictures, 400);
        MarketScreens.assertShown(withoutPictures, "Tecno Spark 10");
    }

    @Test
    public void aClosedShopClosesTheScreen() throws Exception {
        // Closes the second shop. Opening product 4 then ends with the activity finishing.
        row(seed.getAsJsonArray("shops").get(1)).addProperty("closed", true);
        startServer();
        LaunchActivity activity = open(4);
        MarketScreens.waitFor(activity, activity::isFinishing);
    }

    @Test
    public void theHeartFollowsTheServersAnswer() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");

        tapHeart(activity);
        // The first tap stores a like for product 1 and the second removes it, so the heart's
        // state follows the server's table.
        assertEquals(1, row(server.table("likes").get(0)).get("product").getAsInt());
        tapHeart(activity);
        assertTrue(table("likes").isEmpty());

        // A like the server never answers leaves the product as it was: not liked.
        BackendServer.stop();
        tapHeart(activity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:"));
        startServer();
        // The failed tap left the product unliked, so this tap likes it. Had the failure flipped
        // the heart, this tap would unlike and leave the table empty.
        tapHeart(activity);
        assertEquals(1, table("likes").size());
    }

    /** Taps the heart and waits, as a user does, for the server's answer: the heart drawn again, or the error toast. */
    private static void tapHeart(LaunchActivity activity) throws InterruptedException {
        // The drawable seen before the tap is kept: a different drawable object means the heart
        // was redrawn. The toast is reset so an old one cannot end the wait early.
        android.widget.ImageView heart = top(activity).getActionBar().findViewWithTag(1);
        android.graphics.drawable.Drawable shown = heart.getDrawable();
        ShadowToast.reset();
        tapMenu(activity, 1);
        MarketScreens.waitFor(activity, () -> heart.getDrawable() != shown || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void sharingSendsTheProductsLinkAndTheDescriptionCopies() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");

        // Tag 2 is share. The chooser wraps a send intent whose text is the product's link with
        // the app-share source.
        tapMenu(activity, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://market.example/product/1/?source=app_share", share.getStringExtra(Intent.EXTRA_TEXT));

        ((View) LaunchScreen.findText(decor(activity), DESCRIPTION).getParent()).performClick();
        tapInDialog(activity, "Copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DESCRIPTION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void callingDialsTheShopAfterTheWarningAndMessagingOpensAnSms() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");

        tap(activity, decor(activity), "Call");
        // Dialing happens only after the warning dialog's CALL button is tapped. The dial opens
        // the shop's number, and the server later records lead_count on the product.
        tapInDialog(activity, "CALL");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+251911000001"), dial.getData());
        MarketScreens.waitFor(activity, () -> row(server.table("products").get(0)).has("lead_count"));

        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "Sms";
        // Registers an activity for the sms: view intent so that the package manager resolves one
        // and the screen can start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(sms, smsApp);
        tap(activity, decor(activity), "Message");
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:", message.getDataString());
        assertEquals("+251911000001", message.getStringExtra("address"));
    }

    @Test
    public void anOfferGoesToTheSellersChatAndTheServer() throws Exception {
        startServer();
        TLRPC.User seller = new TLRPC.User();
        seller.id = 1002;
        seller.username = "techcorner";
        ArrayList<TLRPC.User> users = new ArrayList<>();
        users.add(seller);
        // The seller is cached as user 1002, so the offer's chat message goes to that dialog.
        MessagesController.getInstance(0).putUsers(users, false);
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");

        tap(activity, decor(activity), "Make Offer");
        // 14,250 is 95% of the 15,000 price.
        tapInDialog(activity, "ETB 14,250");
        MarketScreens.waitForText(activity, "Your offer was sent to the seller");
        JsonObject offer = table("offers").get(0);
        assertEquals(14250, offer.get("price").getAsDouble(), 0);
        // The offer is recorded against the shop's channel id.
        assertEquals(-1001000000001L, offer.get("channel").getAsLong());
        TLRPC.Message sent = MessagesStorage.getInstance(0).messages.get(0);
        assertEquals(1002, sent.dialog_id);
        // The price appears in the message as a decimal, 14250.0, followed by a newline.
        assertTrue(sent.message, sent.message.startsWith("Offer price 14250.0\n"));

        // Another amount is typed in the offer sheet.
        tap(activity, decor(activity), "Make Offer");
        tapInDialog(activity, "Other amount\u2026");
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(dialogRoot(), "Send Offer") != null);
        // The price field is found by its prefilled value, the product's 15000.
        EditText price = (EditText) LaunchScreen.findText(dialogRoot(), "15000");
        price.setText("12000");
        tap(activity, dialogRoot(), "Send Offer");
        MarketScreens.waitFor(activity, () -> table("offers").size() == 2);
        assertEquals(12000, table("offers").get(1).get("price").getAsDouble(), 0);
    }

    @Test
    public void aSellerWithoutAContactTakesNoOffers() throws Exception {
        // Without a contact username, Make Offer only shows the refusal, and no offer reaches the
        // server.
        row(seed.getAsJsonArray("shops").get(0)).remove("contact_username");
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");

        tap(activity, decor(activity), "Make Offer");
        MarketScreens.waitForText(activity, "This seller doesn't take offers.");
        assertTrue(table("offers").isEmpty());
    }

    /** Buy, pick the provider, and place the order from its summary. */
    private static void placeOrder(LaunchActivity activity, String provider) throws Exception {
        tap(activity, decor(activity), "Buy");
        tapInDialog(activity, provider);
        tapInDialog(activity, "Place Order");
    }

    @Test
    public void buyingThroughEscrowShowsTheOrderAndOpensItsPaymentPage() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");

        tap(activity, decor(activity), "Buy");
        tapInDialog(activity, "Card");
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(dialogRoot(), "Place Order") != null);
        List<String> summary = LaunchScreen.texts(dialogRoot());
        assertTrue(summary.toString(), summary.contains("Order Details"));
        assertTrue(summary.toString(), summary.contains("Tecno Spark 10"));
        // The order summary shows the total to pay, which the wallet test below also asks for as
        // 17350.00.
        assertTrue(summary.toString(), summary.contains("ETB 17,350"));
        tap(activity, dialogRoot(), "Place Order");

        // Waits for a dialog whose content holds a WebView, which loads the server's payment page
        // for the new order's uuid.
        MarketScreens.waitFor(activity, () -> ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null
                && findWebView(dialogRoot()) != null);
        String uuid = table("escrow_orders").get(0).get("uuid").getAsString();
        assertEquals(server.address() + "/pay/escrow/" + uuid + "/", shadowOf(findWebView(dialogRoot())).getLastLoadedUrl());
        // The order stays unpaid, because opening the page does not pay it.
        assertEquals("unpaid", table("escrow_orders").get(0).get("payment_status").getAsString());
    }

    private static WebView findWebView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aWalletAsksForItsCodeAndAnOrderPaidMeanwhileSaysSo() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");

        placeOrder(activity, "Mobile wallet");
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(dialogRoot(), "Enter the code that Mobile wallet sent to your phone to pay 17350.00.") != null);
        // The code prompt is dismissed without paying.
        ShadowDialog.getLatestDialog().dismiss();

        // Only the test pays: the payment service's stand-in never does.
        table("escrow_orders").get(0).addProperty("payment_status", "paid");
        placeOrder(activity, "Mobile wallet");
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(dialogRoot(), "Your order is paid. The money is held until you confirm that you received the product.") != null);
        // Placing the order again finds it already paid and reports that, and the table still
        // holds one order, so no second order was made.
        assertEquals(1, table("escrow_orders").size());
    }

    @Test
    public void aRefusedOrderShowsWhy() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Brand");

        tap(activity, decor(activity), "Buy");
        tapInDialog(activity, "Card");
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(dialogRoot(), "Place Order") != null);
        // The product is made non-escrowable after the summary has shown, so the server refuses
        // the order and no row is stored.
        table("products").get(0).addProperty("is_escrowable", false);
        tap(activity, dialogRoot(), "Place Order");
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(dialogRoot(), "This product can't be bought through escrow.") != null);
        assertTrue(table("escrow_orders").isEmpty());
    }

    @Test
    public void theSellerSeesOffersBoostsEditsAndSellsMore() throws Exception {
        startServer();
        // Product 4 belongs to the signed-in user, so the seller's view shows an offers count and
        // SELL MORE in place of the buyer's actions.
        LaunchActivity activity = open(4);
        MarketScreens.waitForText(activity, "Offers (0)");
        assertNotNull(LaunchScreen.findText(decor(activity), "SELL MORE"));
        runDelayed(activity, 300);
        // Tag 5 is the edit item, which is fully opaque after the 300 ms delay.
        assertEquals(1f, top(activity).getActionBar().findViewWithTag(5).getAlpha(), 0);

        // The offers row opens the offer list; each step then closes the screen it opened to
        // return to the product.
        tap(activity, decor(activity), "Offers (0)");
        assertEquals(OfferListFragment.class, top(activity).getClass());
        top(activity).finishFragment();
        LaunchScreen.layout(activity);

        tap(activity, decor(activity), "Boost");
        MarketScreens.waitFor(activity, () -> top(activity) instanceof BoostProductFragment);
        top(activity).finishFragment();
        LaunchScreen.layout(activity);

        tapMenu(activity, 5);
        // The shown screen is a subclass of the edit screen, so its superclass is the one checked.
        assertEquals("plus.marketplace.listing.ProductEditActivity", top(activity).getClass().getSuperclass().getName());
        top(activity).finishFragment();
        LaunchScreen.layout(activity);

        tap(activity, decor(activity), "SELL MORE");
        assertEquals("plus.marketplace.listing.ProductListActivity", top(activity).getClass().getName());
    }

    @Test
    public void reviewsAreWrittenEditedAndDeletedAndTheHeaderOpensThemAll() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Fast seller, phone as described.");

        tap(activity, decor(activity), "Review product");
        // Tapping the first empty star gives rating 1, which is asserted below.
        tapInDialog(activity, "\u2606");
        find(dialogRoot(), EditText.class).setText("Works well");
        tap(activity, dialogRoot(), "Send");
        MarketScreens.waitForText(activity, "Works well");
        // Index 1 is the new review, which follows the seed's single review.
        JsonObject mine = table("reviews").get(1);
        assertEquals(1001, mine.get("user").getAsInt());
        assertEquals(1, mine.get("rating").getAsInt());

        // My review has the edit button; Sara's has none.
        View card = (View) LaunchScreen.findText(decor(activity), "Works well").getParent();
        ((ViewGroup) card).getChildAt(((ViewGroup) card).getChildCount() - 1).performClick();
        LaunchScreen.layout(activity);
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(dialogRoot(), "Works well") != null);
        ((EditText) LaunchScreen.findText(dialogRoot(), "Works well")).setText("Works very well");
        tap(activity, dialogRoot(), "Update");
        MarketScreens.waitForText(activity, "Works very well");
        assertEquals("Works very well", table("reviews").get(1).get("comment").getAsString());

        card = (View) LaunchScreen.findText(decor(activity), "Works very well").getParent();
        card.performClick();
        // The first Delete opens the choice, and the second confirms it.
        tapInDialog(activity, "Delete");
        tapInDialog(activity, "Delete");
        MarketScreens.waitFor(activity, () -> table("reviews").size() == 1);
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(decor(activity), "Works very well") == null);

        // With one review left, the header reads 1 comment and opens the full review list.
        tap(activity, decor(activity), "1 comment");
        assertEquals(ReviewListFragment.class, top(activity).getClass());
    }

    @Test
    public void similarListingsAndTheSellersOtherListingsOpenTheirProduct() throws Exception {
        startServer();
        LaunchActivity activity = open(1);
        MarketScreens.waitForText(activity, "Similar Listing");

        LaunchScreen.tapRow(activity, "Samsung a14");
        MarketScreens.waitForText(activity, "ETB 20,000");
        // The similar listing opens product 2, whose screen replaces the top fragment until it is
        // finished.
        assertEquals(2, top(activity).getArguments().getInt("item_id"));
        top(activity).finishFragment();
        LaunchScreen.layout(activity);

        ProductContainer container = find(decor(activity), ProductContainer.class);
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(container, "Iphone 11") != null);
        View cardInContainer = LaunchScreen.findText(container, "Iphone 11");
        // Climbs to the direct child of the RecyclerView, the card that takes the click, inside
        // the seller's other listings.
        while (!(cardInContainer.getParent() instanceof RecyclerView)) {
            cardInContainer = (View) cardInContainer.getParent();
        }
        cardInContainer.performClick();
        LaunchScreen.layout(activity);
        MarketScreens.waitForText(activity, "ETB 30,000");
        assertEquals(3, top(activity).getArguments().getInt("item_id"));
    }

    /**
     * A depth-first search in child order that returns the first view of the type, the root
     * included, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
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
