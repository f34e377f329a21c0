/*
 * Robolectric tests that open the account's marketplace screens through LaunchScreen against a
 * BackendServer, which setUp starts before each test and tearDown stops after it. Each test opens
 * a screen and waits for text that only the server's data could supply, because loading is
 * asynchronous. It then checks the visible texts and their order, or where a tap navigates. The
 * paging test seeds extra orders into the server before opening the screen, and uses findList to
 * reach the screen's RecyclerView.
 */
package plus.marketplace;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import plus.PlusUserConfig;
import plus.net.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account's marketplace pages, opened as their callers open them, on backend/market.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AccountScreensTest {

    /**
     * The backend returned by MarketScreens.start; tests add rows to its tables, such as
     * escrow_orders, before opening a screen so the screen loads them.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = MarketScreens.start();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can start its own server.
        BackendServer.stop();
    }

    @Test
    public void accountShowsTheServersUserAndLogsOut() throws Exception {
        LaunchActivity activity = LaunchScreen.open(UserProfileActivity.class.getName(), null);
        // The asserts below only hold once the profile has loaded, so the test first waits for the
        // user's name.
        MarketScreens.waitForText(activity, "Sara Tesfaye");
        MarketScreens.assertShown(activity, "+251911223344");
        MarketScreens.assertShown(activity, "@sara_t");

        LaunchScreen.tapRow(activity, "Log Out");

        // Logging out must clear the stored token and the stored user, and close every fragment.
        assertTrue(ApiClient.getInstance(0).readTokenFromFile().access == null);
        assertNull(PlusUserConfig.getInstance(0).getHulugramUser());
        assertTrue(activity.actionBarLayout.fragmentsStack.isEmpty());
    }

    @Test
    public void purchasesAreTheUsersBuyerOrdersWithTheirStatus() throws Exception {
        LaunchActivity activity = LaunchScreen.open(PurchasesProfileActivity.class.getName(), null);
        MarketScreens.waitForText(activity, "Desk lamp");
        // One purchase row combines amount, payment status, escrow status and date, separated by
        // middle dots.
        MarketScreens.assertShown(activity, "ETB 1,150 \u00B7 Paid \u00B7 Pending \u00B7 Mar 4, 2024");
        // The user sold the phone case: not a purchase.
        assertNull(LaunchScreen.findText(activity.getWindow().getDecorView(), "Phone case"));
    }

    @Test
    public void purchasesLoadTheNextPageAtTheEnd() throws Exception {
        // 25 extra buyer orders plus the seeded Desk lamp purchase make the 26 rows awaited below.
        for (int i = 0; i < 25; i++) {
            JsonObject order = new JsonObject();
            order.addProperty("uuid", "o-" + i);
            order.addProperty("buyer_id", 1001);
            order.addProperty("amount", "10.00");
            order.addProperty("payment_status", "unpaid");
            order.addProperty("escrow_status", "pending");
            order.addProperty("is_completed", false);
            // Seconds run from 10 to 34 (i = 0 gives 10:00:10), so every timestamp stays valid and
            // o-0 is the oldest.
            order.addProperty("created_at", "2024-02-01T10:00:" + (10 + i) + "Z");
            server.table("escrow_orders").add(order);
        }
        LaunchActivity activity = LaunchScreen.open(PurchasesProfileActivity.class.getName(), null);
        MarketScreens.waitForText(activity, "Desk lamp");
        RecyclerView list = findList(activity.getWindow().getDecorView());
        // Each poll scrolls to the current last row so the list reaches its end and asks for the
        // next page; it stops once all 26 rows are present.
        MarketScreens.waitFor(activity, () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 26;
        });
        // The oldest order came with the second page.
        MarketScreens.waitForText(activity, "o-0");
    }

    @Test
    public void notificationsAreTheUsersNewestFirstAndOpenWhatTheyPointTo() throws Exception {
        LaunchActivity activity = LaunchScreen.open(NotificationListFragment.class.getName(), null);
        MarketScreens.waitForText(activity, "Price drop");
        List<String> texts = LaunchScreen.texts(activity.getWindow().getDecorView());
        // The order of the texts on screen must be newest first, and the notification addressed to
        // another user must not appear.
        assertTrue(texts.indexOf("Price drop") < texts.indexOf("Check your account"));
        assertTrue(texts.indexOf("Check your account") < texts.indexOf("Welcome"));
        assertTrue(!texts.contains("For someone else"));

        LaunchScreen.tapRow(activity, "Check your account");

        assertTrue(activity.actionBarLayout.getLastFragment() instanceof UserProfileActivity);
    }

    @Test
    public void offersShowReceivedAndSentAndAReceivedOneOpensItsProductsOffers() throws Exception {
        LaunchActivity activity = LaunchScreen.open(OffersActivity.class.getName(), null);
        MarketScreens.waitForText(activity, "ETB 800 \u00B7 Sara Tesfaye \u00B7 Is 800 fine? \u00B7 Mar 7, 2024");
        List<String> texts = LaunchScreen.texts(activity.getWindow().getDecorView());
        // The whole screen in order: the received offers on the phone case come first, then the
        // offer the user sent.
        assertEquals(List.of("Offers", "Received", "Phone case", "ETB 450 \u00B7 Mekdes Alemu \u00B7 Cash today \u00B7 Mar 6, 2024",
                "Phone case", "ETB 420 \u00B7 Abebe Kebede \u00B7 Can you do 420? \u00B7 Mar 5, 2024",
                "Sent", "Desk lamp", "ETB 800 \u00B7 Sara Tesfaye \u00B7 Is 800 fine? \u00B7 Mar 7, 2024"), texts);

        // This taps the first matching row, which is a received offer, and should open that
        // product's list of offers.
        LaunchScreen.tapRow(activity, "Phone case");

        assertTrue(activity.actionBarLayout.getLastFragment() instanceof OfferListFragment);
        MarketScreens.waitForText(activity, "ETB 420");
        MarketScreens.assertShown(activity, "ETB 500");
        MarketScreens.assertShown(activity, "ETB 450");
    }

    @Test
    public void offersOfAnotherShopsProductAreRefused() throws Exception {
        // The fragment is built directly with another shop's chat id; the load fails, but the
        // header still shows the price passed in.
        LaunchActivity activity = MarketScreens.open(new OfferListFragment(1000000002L, 7, null, 1000.0, "Desk lamp"));
        MarketScreens.waitForText(activity, "Could not load. Try again later.");
        MarketScreens.assertShown(activity, "ETB 1,000");
    }

    @Test
    public void statisticsAreTheFiguresOfTheUsersShops() throws Exception {
        // Passing an empty Bundle with no chat_id gives the figures for the user's own shops.
        LaunchActivity activity = LaunchScreen.open(ShopStatisticFragment.class.getName(), new Bundle());
        MarketScreens.waitForText(activity, "Views");
        List<String> texts = LaunchScreen.texts(activity.getWindow().getDecorView());
        assertEquals(List.of("Statistics", "Statistics", "Views", "57", "Contact requests", "3", "Likes", "2",
                "Active listings", "1", "In review", "1", "Declined", "1"), texts);
    }

    @Test
    public void statisticsOfAShopTheUserDoesNotRunAreRefused() throws Exception {
        Bundle args = new Bundle();
        // A chat id of a shop the user does not run, which the server refuses.
        args.putLong("chat_id", 1000000002L);
        LaunchActivity activity = LaunchScreen.open(ShopStatisticFragment.class.getName(), args);
        MarketScreens.waitForText(activity, "Could not load. Try again later.");
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null if there is
     * none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
