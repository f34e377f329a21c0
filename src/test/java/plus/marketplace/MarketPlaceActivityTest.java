/*
 * Robolectric tests for MarketPlaceActivity against a BackendServer seeded from home.json. A 2400
 * dp tall screen keeps every section laid out at once. Each test opens the screen, waits until
 * text from the shop, horizontal-product and feed sections shows, then checks section order, the
 * requests made, where taps lead, likes, location saving, the bottom bar, the sell flow and
 * refresh. The server's recorded requests and tables are read and edited under the server's lock,
 * and tearDown closes the screens and stops the server.
 */
package plus.marketplace;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.LocationController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;
import org.telegram.ui.LocationActivity;

import backend.BackendServer;
import plus.marketplace.cells.ProductCell;
import plus.marketplace.component.BannerContainer2;
import plus.marketplace.component.BusinessContainer;
import plus.marketplace.component.CollGridContainer;
import plus.marketplace.component.ProductHorizontalContainer;
import plus.marketplace.component.ShopContainer;
import plus.marketplace.cells.SetLocationCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.listing.ProductListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** MarketPlaceActivity on the stand-in back end (backend/home.json), on a tall screen that shows every section. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MarketPlaceActivityTest {

    @After
    public void tearDown() {
        HomeScreens.closeAll();
        BackendServer.stop();
    }

    /**
     * Waits for text from three different sections, so every section's request has been answered
     * before a test acts.
     */
    private static LaunchActivity openLoaded() {
        LaunchActivity activity = HomeScreens.open(MarketPlaceActivity.class);
        HomeScreens.waitForText(activity, "Sara's Closet");
        HomeScreens.waitForText(activity, "Iphone 11");
        HomeScreens.waitForText(activity, "Wool scarf");
        return activity;
    }

    /**
     * Counts received requests with the given path and, when query is not null, a query parameter
     * whose value equals it. It reads under the same server lock the tests use for the server's
     * data.
     */
    private static long requests(BackendServer server, String path, String query) {
        synchronized (server) {
            return server.received.stream().filter(r -> r.path.equals(path) && (query == null || r.query.values().contains(query))).count();
        }
    }

    @Test
    public void configuredSectionsLoadInOrderEachWithItsOwnData() throws Exception {
        BackendServer server = HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = openLoaded();
        RecyclerView list = HomeScreens.list(activity.getWindow().getDecorView());
        // Expected view classes for the first seven adapter positions. findViewByPosition returns
        // null for rows not laid out, which is why the screen is tall.
        Class<?>[] order = {SetLocationCell.class, BusinessContainer.class, BannerContainer2.class, CollGridContainer.class, ShopContainer.class, ProductHorizontalContainer.class, ProductCell.class};
        for (int i = 0; i < order.length; i++) {
            assertTrue(i + ": " + list.getLayoutManager().findViewByPosition(i), order[i].isInstance(list.getLayoutManager().findViewByPosition(i)));
        }
        // Each section asks once for its own data: exactly two collection requests, one shops
        // request with a parameter valued "true" and one products request with a parameter valued
        // "phone". A repeated load would raise these counts.
        assertEquals(2, requests(server, "/collections/", null));
        assertEquals(1, requests(server, "/shops/", "true"));
        assertEquals(1, requests(server, "/products/", "phone"));
        HomeScreens.waitForText(activity, "Featured shops");
        HomeScreens.waitForText(activity, "Tech Corner");
    }

    @Test
    public void aFailedFirstLoadStopsTheSpinner() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        // Sign-in has already happened, but with the server stopped every request the screen makes
        // fails.
        BackendServer.stop();
        LaunchActivity activity = HomeScreens.open(MarketPlaceActivity.class);
        // emptyViewContainer is private, so it is read by reflection from the top fragment. The
        // test passes once that view is shown after the failed load.
        java.lang.reflect.Field empty = MarketPlaceActivity.class.getDeclaredField("emptyViewContainer");
        empty.setAccessible(true);
        View emptyView = (View) empty.get(HomeScreens.top(activity));
        HomeScreens.waitFor(activity, emptyView::isShown);
    }

    @Test
    public void tapsOpenTheirScreens() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = openLoaded();
        View root = activity.getWindow().getDecorView();

        HomeScreens.tap(activity, "Fashion");
        assertEquals(BusinessCategoryFragment.class, HomeScreens.top(activity).getClass());
        assertEquals("fashion", HomeScreens.top(activity).getArguments().getString("bus_type"));
        HomeScreens.back(activity);

        BannerContainer2 banner = HomeScreens.find(root, BannerContainer2.class);
        // The banner's first item opens a collection.
        HomeScreens.list(banner).getChildAt(0).performClick();
        assertEquals(CollectionFragment.class, HomeScreens.top(activity).getClass());
        HomeScreens.back(activity);

        CollGridContainer grid = HomeScreens.find(root, CollGridContainer.class);
        // The grid fills asynchronously; the test waits for its three items before tapping the
        // third.
        HomeScreens.waitFor(activity, () -> HomeScreens.list(grid).getChildCount() == 3);
        HomeScreens.list(grid).getChildAt(2).performClick();
        assertEquals(CollectionFragment.class, HomeScreens.top(activity).getClass());
        HomeScreens.back(activity);

        HomeScreens.tapRow(activity, "Home Goods");
        assertEquals(BusinessProfileActivity.class, HomeScreens.top(activity).getClass());
        // The shop row passes this chat_id to the profile screen.
        assertEquals(1000000002L, HomeScreens.top(activity).getArguments().getLong("chat_id"));
        HomeScreens.back(activity);

        // Each triple is a section, its own "more" label and the screen it opens. The label is
        // searched only inside that section, because several sections use the same text.
        Object[][] mores = {{BusinessContainer.class, "MORE", BusinessMoreFragment.class}, {CollGridContainer.class, "MORE", MoreCollectionFragment.class},
                {ShopContainer.class, "More", InstaShopFragment.class}, {ProductHorizontalContainer.class, "MORE", ProductsFragment.class}};
        for (Object[] more : mores) {
            LaunchScreen.findText(HomeScreens.find(root, (Class<? extends View>) more[0]), (String) more[1]).performClick();
            assertEquals(more[2], HomeScreens.top(activity).getClass());
            HomeScreens.back(activity);
        }

        HomeScreens.tapRow(activity, "Wool scarf");
        assertEquals(ProductDetailActivity.class, HomeScreens.top(activity).getClass());
        // 12 is the seeded id of the product in the tapped row.
        assertEquals(12, HomeScreens.top(activity).getArguments().getInt("item_id"));
    }

    @Test
    public void likingFromACardShowsTheTipAndTheServerKeepsIt() throws Exception {
        BackendServer server = HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = openLoaded();
        RecyclerView list = HomeScreens.list(activity.getWindow().getDecorView());
        ProductCell card = null;
        // Scans only the laid-out rows for the ProductCell showing the product. card stays null if
        // that row is not laid out, and the assertNotNull below then fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ProductCell && LaunchScreen.findText(list.getChildAt(i), "Wool scarf") != null) {
                card = (ProductCell) list.getChildAt(i);
            }
        }
        assertNotNull(card);
        // The heart is taken as the cell's fourth child, index 3.
        View heart = card.getChildAt(3);
        heart.performClick();
        HomeScreens.waitForText(activity, "Added to your saved products");
        // The like must reach the server's likes table, not just change the tip on screen.
        assertTrue(liked(server, 12));

        // A second tap toggles the like off, and the row must leave the table.
        heart.performClick();
        HomeScreens.waitForText(activity, "Removed from your saved products");
        assertFalse(liked(server, 12));
    }

    /**
     * Looks for a like row for this product by user 1001, under the server lock.
     */
    private static boolean liked(BackendServer server, int productId) {
        synchronized (server) {
            for (JsonElement e : server.table("likes")) {
                JsonObject like = e.getAsJsonObject();
                if (like.get("product").getAsInt() == productId && like.get("user").getAsLong() == 1001) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void settingALocationSavesItAndClosesTheSpinner() throws Exception {
        BackendServer server = HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = openLoaded();
        // Tapping the location cell opens a sheet; "Pick on Map" must close it and push
        // LocationActivity.
        HomeScreens.tap(activity, "Set up your location!");
        Dialog sheet = ShadowDialog.getLatestDialog();
        LaunchScreen.findText(sheet.getWindow().getDecorView(), "Pick on Map").performClick();
        LaunchScreen.layout(activity);
        assertFalse(sheet.isShowing());
        LocationActivity picker = (LocationActivity) HomeScreens.top(activity);

        // A venue with coordinates and an address, handed to the picker as if the user had chosen
        // it.
        TLRPC.TL_messageMediaVenue venue = new TLRPC.TL_messageMediaVenue();
        venue.geo = new TLRPC.TL_geoPoint();
        venue.geo.lat = 9.01;
        venue.geo._long = 38.76;
        venue.address = "Bole, Addis Ababa";
        picker.selectLocation(venue);
        // Saving shows a progress dialog, which must close once the label shows the new address.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        HomeScreens.waitForText(activity, "Location: Bole, Addis Ababa");
        assertFalse(spinner.isShowing());
        // The latitude is kept as a float in the global shop preferences, checked within 0.0001,
        // and the server's me record holds the longitude.
        assertEquals(9.01f, ShopDataController.getGlobalShopPreference().getFloat("lat", 0), 0.0001);
        synchronized (server) {
            assertEquals(38.76, server.data.getAsJsonObject("me").get("last_lon").getAsDouble(), 0.0001);
        }

        // The device's own place: no address is found for it.
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(8.5);
        here.setLongitude(39.3);
        // Sets the device's last known position, used by "Current Location". With no address, the
        // label falls back to its unnamed text and 8.5 is saved as the latitude.
        LocationController.getInstance(UserConfig.selectedAccount).setLastKnownLocation(here);
        HomeScreens.tap(activity, "Location: Bole, Addis Ababa");
        LaunchScreen.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Current Location").performClick();
        HomeScreens.waitForText(activity, "Location: Unnamed Location!");
        assertEquals(8.5f, ShopDataController.getGlobalShopPreference().getFloat("lat", 0), 0.0001);
    }

    @Test
    public void bottomBarOpensItsScreens() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = openLoaded();
        // On this screen the Notifications tab opens NotificationListFragment.
        Object[][] tabs = {{"Saved", LikeProductActivity.class}, {"Notifications", NotificationListFragment.class},
                {"Purchases", PurchasesProfileActivity.class}, {"My market", MarketProfileActivity.class}};
        for (Object[] tab : tabs) {
            HomeScreens.tap(activity, (String) tab[0]);
            assertEquals(tab[0].toString(), tab[1], HomeScreens.top(activity).getClass());
            HomeScreens.back(activity);
        }
    }

    @Test
    public void listingFromAShopWalksTheShopAndCategoryPickers() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = openLoaded();
        // Sell opens a shop picker dialog. One seeded shop must be listed and another must not.
        // Picking a shop opens a category dialog, and picking a category opens the listing screen.
        HomeScreens.tap(activity, "Sell");
        View shops = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        HomeScreens.waitFor(activity, () -> LaunchScreen.findText(shops, "Sara's Closet") != null);
        assertTrue(LaunchScreen.findText(shops, "Tech Corner") == null);
        LaunchScreen.findText(shops, "Sara's Closet").performClick();
        LaunchScreen.layout(activity);

        View categories = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        HomeScreens.waitFor(activity, () -> LaunchScreen.findText(categories, "Furniture") != null);
        LaunchScreen.findText(categories, "Furniture").performClick();
        LaunchScreen.layout(activity);
        assertEquals(ProductListActivity.class, HomeScreens.top(activity).getClass());
    }

    @Test
    public void pullToRefreshLoadsTheSectionsAgain() throws Exception {
        BackendServer server = HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = openLoaded();
        // A copy of the first shop, given a new channel_id and title, so the refreshed shop row
        // has something new to show.
        JsonObject shop = server.table("shops").get(0).getAsJsonObject().deepCopy();
        shop.addProperty("channel_id", -1001000000009L);
        shop.addProperty("title", "Brand New Shop");
        // Edits under the server lock. The product at index 11 is renamed, so the feed must also
        // reload to show the new title.
        synchronized (server) {
            server.table("shops").add(shop);
            server.table("products").get(11).getAsJsonObject().addProperty("title", "Wool hat");
        }
        HomeScreens.pullToRefresh(activity);
        HomeScreens.waitForText(activity, "Brand New Shop");
        HomeScreens.waitForText(activity, "Wool hat");
        // A second shops request shows that the refresh requested the sections again.
        assertEquals(2, requests(server, "/shops/", "true"));
    }
}
