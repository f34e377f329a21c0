/*
 * Robolectric tests drive HomeActivity through the HomeScreens helpers against a BackendServer
 * seeded from home.json. Each test starts the server, opens the screen, waits for seeded text,
 * then scrolls, pulls, taps or posts notifications and checks which fragment ends up on top and
 * with which arguments. The server, UserConfig, NotificationCenter and ApiClient are static and
 * shared between tests. tearDown therefore resets them after every test, so that one test's
 * screens, server or account choice cannot reach into the next.
 */
package plus.marketplace;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import plus.PlusBuildVars;
import plus.marketplace.listing.ProductListActivity;
import plus.net.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HomeActivity, opened from the start command, on the stand-in back end (backend/home.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class HomeActivityTest {

    /**
     * Runs after every test, including failing ones. Screens are finished first so that none keeps
     * listening for notifications. selectedAccount goes back to 0 because the sign-in test
     * switches it to 1, and the static value would otherwise carry into later tests.
     */
    @After
    public void tearDown() {
        HomeScreens.closeAll();
        BackendServer.stop();
        UserConfig.selectedAccount = 0;
    }

    private static LaunchActivity open() {
        return HomeScreens.open(HomeActivity.class);
    }

    @Test
    public void feedShowsCategoriesAndProductsPagesOnScrollAndRefreshes() throws Exception {
        // HomeScreens.start reloads config, starts the server and signs in, all before open, so
        // the screen's first requests meet a running, signed-in back end.
        BackendServer server = HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = open();
        HomeScreens.waitForText(activity, "Recommended for you");
        HomeScreens.waitForText(activity, "Fashion");
        HomeScreens.waitForText(activity, "Wool scarf");
        // list returns the first RecyclerView in a depth-first walk of the window, which is the
        // feed here.
        RecyclerView list = HomeScreens.list(activity.getWindow().getDecorView());
        // The category strip, the header and the first page of 10 products.
        assertEquals(12, list.getAdapter().getItemCount());

        // Reaching the last row loads the next page. 14 rows minus the strip and the header leaves
        // 12 products: 10 from page one and 2 from page two.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        HomeScreens.waitFor(activity, () -> list.getAdapter().getItemCount() == 14);

        // deepCopy leaves the seeded row untouched, while the copy keeps every field the feed
        // reads; only id, title and created_at are replaced before it is appended to the server's
        // table.
        JsonObject added = server.table("products").get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", 13);
        added.addProperty("title", "Brand new kettle");
        added.addProperty("created_at", "2025-02-01T10:00:00Z");
        server.table("products").add(added);
        // Back at the top so that the first page, where the new product is expected, is laid out
        // and findable by waitForText.
        list.scrollToPosition(0);
        HomeScreens.pullToRefresh(activity);
        HomeScreens.waitForText(activity, "Brand new kettle");
        // The refresh starts again from the first page.
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void productOpensItsDetail() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = open();
        HomeScreens.waitForText(activity, "Floor lamp");
        HomeScreens.tapRow(activity, "Floor lamp");
        assertTrue(HomeScreens.top(activity) instanceof ProductDetailActivity);
        // 11 is the seeded id of the tapped product; "recommended" is the source value expected
        // for taps from this feed.
        assertEquals(11, HomeScreens.top(activity).getArguments().getInt("item_id"));
        assertEquals("recommended", HomeScreens.top(activity).getArguments().getString("source"));
    }

    /**
     * Builds an in-app notice whose ui value chooses the route. The title embeds ui so that each
     * posted card can be tapped by its own text.
     */
    private static HomeActivity.NotificationData notice(String ui, int productId) {
        HomeActivity.NotificationData data = new HomeActivity.NotificationData();
        data.title = "Notice " + ui;
        data.desc = "Something new";
        data.action = "open";
        data.ui = ui;
        data.productId = productId;
        return data;
    }

    @Test
    public void inAppNoticeShowsAndRoutesOnItsKind() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = open();
        HomeScreens.waitForText(activity, "Recommended for you");
        // Notices go to the centre of the selected account, the one the open screen is expected to
        // listen on.
        NotificationCenter center = NotificationCenter.getInstance(UserConfig.selectedAccount);

        // A ui of the form cat_ plus a key opens BusinessCategoryFragment, with the key as
        // bus_type and a display title alongside it.
        center.postNotificationName(NotificationCenter.didReceivedInAppNotification, notice("cat_fashion", 0));
        HomeScreens.tapRow(activity, "Notice cat_fashion");
        assertTrue(HomeScreens.top(activity) instanceof BusinessCategoryFragment);
        assertEquals("fashion", HomeScreens.top(activity).getArguments().getString("bus_type"));
        assertEquals("Fashion", HomeScreens.top(activity).getArguments().getString("title"));
        // Pops the opened screen so that the next notice is tapped on the home screen again.
        HomeScreens.back(activity);

        // A product notice carries productId 4, and the detail screen receives "notification" as
        // its source.
        center.postNotificationName(NotificationCenter.didReceivedInAppNotification, notice("product", 4));
        HomeScreens.tapRow(activity, "Notice product");
        assertTrue(HomeScreens.top(activity) instanceof ProductDetailActivity);
        assertEquals("notification", HomeScreens.top(activity).getArguments().getString("source"));
        HomeScreens.back(activity);

        // A category notice without a key opens nothing, and the card is gone after the tap.
        center.postNotificationName(NotificationCenter.didReceivedInAppNotification, notice("cat_", 0));
        HomeScreens.tapRow(activity, "Notice cat_");
        assertTrue(HomeScreens.top(activity) instanceof HomeActivity);
        assertNull(LaunchScreen.findText(activity.getWindow().getDecorView(), "Notice cat_"));

        // A "sell" notice opens the listing screen.
        center.postNotificationName(NotificationCenter.didReceivedInAppNotification, notice("sell", 0));
        HomeScreens.tapRow(activity, "Notice sell");
        assertTrue(HomeScreens.top(activity) instanceof ProductListActivity);
    }

    @Test
    public void bottomBarOpensItsScreens() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = open();
        HomeScreens.waitForText(activity, "Recommended for you");
        // Pairs each bottom-bar label with the screen it should open. On this screen both
        // Notifications and Sell lead to ProductListActivity.
        Object[][] tabs = {{"Saved", LikeProductActivity.class}, {"Notifications", ProductListActivity.class}, {"Sell", ProductListActivity.class},
                {"Purchases", PurchasesProfileActivity.class}, {"My market", MarketProfileActivity.class}, {"Account", UserProfileActivity.class}};
        for (Object[] tab : tabs) {
            HomeScreens.tap(activity, (String) tab[0]);
            // The tab label is the assertion message, so a failure names the tab that went wrong.
            assertEquals(tab[0].toString(), tab[1], HomeScreens.top(activity).getClass());
            HomeScreens.back(activity);
        }
    }

    @Test
    public void signInBotTokenReachesApiClientForTheSelectedAccount() throws Exception {
        // Calls BackendServer.start directly, skipping HomeScreens.start's reload and sign-in, so
        // the token must be obtained by the screen itself.
        BackendServer server = BackendServer.start(HomeScreens.seed());
        // Account 1 is used so the test can prove the token is stored for that account and not in
        // the default preferences.
        UserConfig.selectedAccount = 1;
        TLRPC.User me = new TLRPC.User();
        me.id = 1002;
        UserConfig.getInstance(1).setCurrentUser(me);
        TLRPC.User bot = new TLRPC.User();
        bot.id = 777;
        // Registers, in account 1's storage, a bot user whose username is the one
        // PlusBuildVars.getBot returns.
        bot.username = PlusBuildVars.getBot();
        MessagesStorage.getInstance(1).users.add(bot);
        // A Google account left signed in is signed out first.
        GoogleSignIn.signIn();

        LaunchActivity activity = open();
        // Waits until account 1's token file holds an access token.
        HomeScreens.waitFor(activity, () -> ApiClient.getInstance(1).readTokenFromFile().access != null);
        assertNull(GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()));
        assertTrue(HomeActivity.isUserActive());
        String access = ApiClient.getInstance(1).readTokenFromFile().access;
        // The newest row of the server's tokens table must be the same access token, issued for
        // user 1002, the current user set above.
        JsonObject token = server.table("tokens").get(server.table("tokens").size() - 1).getAsJsonObject();
        assertEquals(access, token.get("access").getAsString());
        assertEquals(1002, token.get("user_id").getAsLong());
        // Saved for account 1 only.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("request_preference", Context.MODE_PRIVATE).contains("token"));
    }
}
