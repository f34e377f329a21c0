/*
 * Robolectric tests for more marketplace screens: balance, business tabs, collections, paged
 * products, reviews, shop list and escrow detail. They run against the server that
 * MarketScreens.start returns. Unlike a seed edited before start, these tests change server.table
 * rows while the server runs and inspect server.received to count requests. tearDown stops the
 * server, and some tests stop it mid-way to check how a screen shows a failed load. find and
 * findBitmap search the view tree depth-first, and addProducts appends electronics rows for the
 * paging test.
 */
package plus.marketplace;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.escrow.EscrowDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The more marketplace screens, opened as their callers open them, on backend/market.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MoreScreensTest {

    /**
     * Kept so that tests can add or edit rows in its tables during a test and read the requests it
     * received.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = MarketScreens.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * A depth-first search in child order that returns the first view of the given type, the root
     * included, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends rows with id 100+i, title Gadget i and created_at day 10+i, all of type electronics
     * in one shop; for example, addProducts(0, 12) adds ids 100 to 111.
     */
    private void addProducts(int from, int to) {
        for (int i = from; i < to; i++) {
            server.table("products").add(JsonParser.parseString("{\"id\": " + (100 + i) + ", \"title\": \"Gadget " + i + "\", \"price\": 10,"
                    + " \"product_type\": \"electronics\", \"shop\": -1001000000002, \"created_at\": \"2024-01-" + (10 + i) + "T10:00:00Z\"}"));
        }
    }

    @Test
    public void balanceIsTheServersWithItsOrdersAndTheTransferOpensTheProviders() throws Exception {
        LaunchActivity activity = LaunchScreen.open(BalanceFragment.class.getName(), null);
        // The released sale of the phone case is the balance.
        MarketScreens.waitForText(activity, "ETB 575");
        MarketScreens.waitForText(activity, "ETB 575 \u00B7 Released");
        MarketScreens.assertShown(activity, "ETB 1,150 \u00B7 Pending");
        BalanceFragment balance = (BalanceFragment) activity.actionBarLayout.getLastFragment();
        // The transfer sheet lists the payment providers, so the tap waits until the screen has
        // loaded them; an earlier tap could open the sheet without them.
        MarketScreens.waitFor(activity, () -> !balance.paymentProviders.isEmpty());

        ((View) LaunchScreen.findText(activity.getWindow().getDecorView(), "Transfer to Bank Account.").getParent()).performClick();
        // Lets the sheet finish showing before ShadowDialog is asked for the latest dialog.
        MarketScreens.idle();

        Dialog sheet = ShadowDialog.getLatestDialog();
        MarketScreens.assertShownIn(sheet.getWindow().getDecorView(), "Card");
        MarketScreens.assertShownIn(sheet.getWindow().getDecorView(), "Mobile wallet");
    }

    @Test
    public void businessTabsShowTheirTypesProductsAndAFailureItsMessage() throws Exception {
        ArrayList<ShopDataSerializer.ProductType> types = new ArrayList<>();
        // Two tab types built in code. The furniture key is shown as Furniture, and the first
        // type, whose tab opens first, is Electronics.
        for (String key : new String[]{"electronics", "furniture"}) {
            ShopDataSerializer.ProductType type = new ShopDataSerializer.ProductType();
            type.key = key;
            type.display_name = key.equals("furniture") ? "Furniture" : "Electronics";
            types.add(type);
        }
        LaunchActivity activity = MarketScreens.open(new BusinessMoreFragment(types));
        MarketScreens.waitForText(activity, "Phone case");
        // The first tab lists only electronics, so the furniture product is absent until its tab
        // is tapped.
        assertNull(LaunchScreen.findText(activity.getWindow().getDecorView(), "Desk lamp"));

        LaunchScreen.tapRow(activity, "Furniture");
        MarketScreens.waitForText(activity, "Desk lamp");

        LaunchScreen.tapRow(activity, "Desk lamp");
        assertEquals(ProductDetailActivity.class, activity.actionBarLayout.getLastFragment().getClass());
        // Closes the product screen to return to the tabs before the failure case.
        activity.actionBarLayout.getLastFragment().finishFragment();

        BackendServer.stop();
        // With the server stopped, a newly opened screen's load fails and shows the generic
        // message.
        LaunchActivity failed = MarketScreens.open(new BusinessMoreFragment(types));
        MarketScreens.waitForText(failed, "Something went wrong!");
    }

    @Test
    public void collectionShowsItsHeaderAndProductsAndWhenEmptySaysSo() throws Exception {
        // On the server, collection 5 lists products 7 and 1, and collection 6 lists none.
        server.table("collections").add(JsonParser.parseString("{\"id\": 5, \"title\": \"Desk\", \"products\": [7, 1]}"));
        server.table("collections").add(JsonParser.parseString("{\"id\": 6, \"title\": \"Nothing\", \"products\": []}"));
        ShopDataSerializer.Collection desk = new Gson().fromJson("{\"id\": 5, \"title\": \"Desk things\", \"description\": \"For your desk\","
                + " \"item_count\": 2, \"photo\": {\"photo\": \"https://api.shop.example/media/desk.jpg\"}}", ShopDataSerializer.Collection.class);
        // The object passed in is titled Desk things, while the server's row says Desk. The header
        // text therefore comes from the object given to the fragment, and the products come from
        // the server.
        LaunchActivity activity = MarketScreens.open(new CollectionFragment(desk));
        MarketScreens.waitForText(activity, "Desk lamp");
        MarketScreens.assertShown(activity, "Phone case");
        MarketScreens.assertShown(activity, "Desk things");
        // The 2 comes from item_count in the passed object.
        MarketScreens.assertShown(activity, "2 Listings");
        MarketScreens.assertShown(activity, "For your desk");

        // Pulled down, it loads again and shows the products as the server now has them.
        server.table("products").get(3).getAsJsonObject().addProperty("title", "Desk light");
        // The table row is changed before the pull, so the refreshed list must show the new title
        // and not a kept copy.
        HomeScreens.pullToRefresh(activity);
        MarketScreens.waitForText(activity, "Desk light");

        // A collection with no photo must still load its products.
        ShopDataSerializer.Collection withoutPhoto = new Gson().fromJson("{\"id\": 5, \"title\": \"Desk\", \"item_count\": 3}", ShopDataSerializer.Collection.class);
        MarketScreens.waitForText(MarketScreens.open(new CollectionFragment(withoutPhoto)), "Desk light");

        ShopDataSerializer.Collection empty = new Gson().fromJson("{\"id\": 6, \"title\": \"Nothing\", \"item_count\": 0}", ShopDataSerializer.Collection.class);
        // Collection 6 has no products, so the screen shows its empty message instead of a list.
        MarketScreens.waitForText(MarketScreens.open(new CollectionFragment(empty)), "No listings here yet");
    }

    @Test
    public void productsPageOnToTheNextPageAndRefreshOnPull() throws Exception {
        addProducts(0, 12);
        Bundle args = new Bundle();
        // remote is the list's URL. The first request is sent without a page parameter, and later
        // pages add one.
        args.putString("remote", "https://api.shop.example/products/?product_type=electronics");
        args.putString("title", "Gadgets");
        args.putString("des", "Small things");
        LaunchActivity activity = LaunchScreen.open(ProductsFragment.class.getName(), args);
        MarketScreens.waitForText(activity, "Gadget 11");
        MarketScreens.assertShown(activity, "Gadgets");
        MarketScreens.assertShown(activity, "Small things");

        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        // Each poll scrolls to the last item, so reaching the end of the list is what asks for the
        // next page, where Gadget 0 is expected.
        MarketScreens.waitFor(activity, () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return LaunchScreen.findText(activity.getWindow().getDecorView(), "Gadget 0") != null;
        });
        // Exactly one request for page 2 and exactly one without a page: repeated scrolling to the
        // end must not fetch a page twice.
        assertEquals(1, server.received.stream().filter(r -> r.path.equals("/products/") && "2".equals(r.query.get("page"))).count());
        assertEquals(1, server.received.stream().filter(r -> r.path.equals("/products/") && !r.query.containsKey("page")).count());

        addProducts(12, 13);
        SwipeRefreshLayout swipe = find(activity.getWindow().getDecorView(), SwipeRefreshLayout.class);
        // The refresh listener is read from the private mListener field and called directly, as a
        // pull gesture would call it; this depends on that field's name inside the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Scrolls back to the top, where the newly added gadget must show after the refresh.
        list.scrollToPosition(0);
        MarketScreens.waitForText(activity, "Gadget 12");
    }

    @Test
    public void reviewsShowWithTheProductsHeader() throws Exception {
        server.table("reviews").add(JsonParser.parseString("{\"id\": 1, \"product\": 7, \"user\": 3003, \"comment\": \"Bright and sturdy\", \"rating\": 5, \"created_at\": \"2024-03-05T10:00:00Z\"}"));
        // The review by user 1001 is the one treated as the viewer's own below, so only it offers
        // deletion.
        server.table("reviews").add(JsonParser.parseString("{\"id\": 2, \"product\": 7, \"user\": 1001, \"comment\": \"Good lamp\", \"rating\": 4, \"created_at\": \"2024-03-06T10:00:00Z\"}"));
        Bundle args = new Bundle();
        args.putInt("product_id", 7);
        args.putLong("shop_id", -1001000000002L);
        args.putString("name", "Desk lamp");
        args.putDouble("price", 1000);
        LaunchActivity activity = LaunchScreen.open(ReviewListFragment.class.getName(), args);
        // Rating 4 is drawn as four filled stars and one empty one, followed by two spaces, the
        // created_at as month, day, year and time, a newline and the comment.
        String mine = "\u2605\u2605\u2605\u2605\u2606  Mar 6, 2024 10:00\nGood lamp";
        String other = "\u2605\u2605\u2605\u2605\u2605  Mar 5, 2024 10:00\nBright and sturdy";
        MarketScreens.waitForText(activity, mine);
        MarketScreens.assertShown(activity, other);
        // The header joins the name and price from the arguments, with the price grouped as 1,000.
        MarketScreens.assertShown(activity, "Desk lamp, ETB 1,000");

        // One's own review: delete, then confirm.
        View row = LaunchScreen.findText(activity.getWindow().getDecorView(), mine);
        // Climbs to the direct child of the RecyclerView, which is the row that takes the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        MarketScreens.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        MarketScreens.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Checks both sides: one review is left on the server, and the viewer's review is gone
        // from the screen.
        MarketScreens.waitFor(activity, () -> server.table("reviews").size() == 1);
        MarketScreens.waitFor(activity, () -> LaunchScreen.findText(activity.getWindow().getDecorView(), mine) == null);
    }

    @Test
    public void shopListShowsMyShopsOpensOneAndShowsAnError() throws Exception {
        LaunchActivity activity = LaunchScreen.open(ShopListFragment.class.getName(), null);
        MarketScreens.waitForText(activity, "Sara's Phones");
        // Only the user's own shops are listed, so the other shop's name is absent.
        assertNull(LaunchScreen.findText(activity.getWindow().getDecorView(), "Lamp shop"));

        LaunchScreen.tapRow(activity, "Sara's Phones");
        assertTrue(activity.actionBarLayout.getLastFragment() instanceof BusinessProfileActivity);

        BackendServer.stop();
        LaunchActivity failed = LaunchScreen.open(ShopListFragment.class.getName(), null);
        // The connection's error is shown under the title.
        MarketScreens.waitFor(failed, () -> LaunchScreen.texts(failed.getWindow().getDecorView()).size() > 1);
    }

    @Test
    public void escrowDetailShowsTheOrderForEitherSideAndForTheDestinationTheAccountAndQr() throws Exception {
        // The user sold the chair to himself: he may see either side.
        server.table("escrow_orders").add(JsonParser.parseString("{\"id\": 3, \"uuid\": \"o-chair\", \"buyer_id\": 1001, \"seller_id\": 1001, \"amount\": \"1265.00\","
                + " \"payment_status\": \"paid\", \"escrow_status\": \"pending\", \"is_completed\": false,"
                + " \"payment_provider\": {\"id\": 2, \"name\": \"Mobile wallet\"},"
                + " \"item_shop_product\": {\"id\": 1, \"price\": 1000, \"title\": \"Chair\", \"picture\": {}},"
                + " \"item_shop_invoice\": {\"quantity\": 1, \"unit_price\": 1000, \"sub_total\": 1000, \"delivery_fee\": 150, \"taxation\": 115},"
                + " \"created_at\": \"2024-03-05T12:00:00Z\"}"));
        // Opens the same order once from each side.
        for (String side : new String[]{"source", "destination"}) {
            LaunchActivity activity = MarketScreens.open(new EscrowDetailFragment("o-chair", side));
            MarketScreens.waitForText(activity, "ETB 1,265");
            // The invoice adds up: 1000 subtotal plus 150 delivery plus 115 tax gives the 1,265
            // total. 1000.0 is the unit price shown as an unformatted number.
            for (String text : new String[]{"Chair", "ETB 1,000", "Pending", "1000.0", "ETB 150", "ETB 115"}) {
                MarketScreens.assertShown(activity, text);
            }
            View root = activity.getWindow().getDecorView();
            // The source side does not show the payment provider, so it skips the provider and QR
            // checks.
            if (side.equals("source")) {
                assertNull(LaunchScreen.findText(root, "Mobile wallet"));
                continue;
            }
            MarketScreens.assertShown(activity, "Mobile wallet");
            android.graphics.Bitmap qr = findBitmap(root);
            // The QR code of the order's link is shown.
            assertTrue(findBitmap(root).sameAs(plus.marketplace.component.ShopEscrowAlertCreator.createQR(activity, "tg://escrow?uuid=o-chair", null)));
        }
    }

    /**
     * Returns the first ImageView, depth-first, whose drawable is a BitmapDrawable with a bitmap
     * exactly 768 pixels wide, so images of other widths are skipped; returns null if there is
     * none.
     */
    private static android.graphics.Bitmap findBitmap(View view) {
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap().getWidth() == 768) {
            return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.graphics.Bitmap found = findBitmap(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
