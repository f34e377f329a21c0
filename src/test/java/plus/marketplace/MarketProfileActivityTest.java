/*
 * Robolectric tests for MarketProfileActivity against a BackendServer seeded from home.json. The
 * tests check that the balance loads and its "updated" label ages with the main looper's clock.
 * They also check that the balance reloads after an escrow notice and after a pull down, and that
 * tiles, sales tabs, withdraw and the scan button lead where expected. Server rows are edited
 * under the server's lock, and the screen only sees those edits when it reloads.
 */
package plus.marketplace;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.CameraScanActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** MarketProfileActivity (the seller's market) on the stand-in back end (backend/home.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MarketProfileActivityTest {

    @After
    public void tearDown() {
        HomeScreens.closeAll();
        BackendServer.stop();
    }

    private static LaunchActivity open() {
        // Waits for the seeded balance figure, so the first load has been answered.
        LaunchActivity activity = HomeScreens.open(MarketProfileActivity.class);
        HomeScreens.waitForText(activity, "ETB 575");
        return activity;
    }

    /** The buyer releases the order: its money leaves escrow for the seller's balance. */
    private static void release(BackendServer server, String uuid) {
        synchronized (server) {
            for (int i = 0; i < server.table("escrow_orders").size(); i++) {
                JsonObject order = server.table("escrow_orders").get(i).getAsJsonObject();
                // Only orders with the matching uuid are marked released and completed. Nothing
                // tells the screen; it sees the change only when it loads again.
                if (order.get("uuid").getAsString().equals(uuid)) {
                    order.addProperty("escrow_status", "released");
                    order.addProperty("is_completed", true);
                }
            }
        }
    }

    @Test
    public void balanceLoadsAgesAndReloadsOnEscrowNoticesAndPullDown() throws Exception {
        BackendServer server = HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = open();
        HomeScreens.waitForText(activity, "* ETB 1,200.5 in escrow");
        HomeScreens.waitForText(activity, "updated a few seconds ago");
        // Advancing the main looper 130 s moves the label on; 130 s counts as 2 whole minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        HomeScreens.waitForText(activity, "updated 2 minutes ago");

        release(server, "o-held");
        // The escrow notice makes the screen reload. 575 plus the released 1,200.5 gives the
        // 1,775.5 balance shown.
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.didReceiveInAppNotification, "HULUESCROW_SUCCESS", "Escrow", "Released");
        HomeScreens.waitForText(activity, "ETB 1,775.5");
        HomeScreens.waitForText(activity, "Your balance");

        synchronized (server) {
            // Reassigns the third escrow order to seller 1001, so the next reload shows a
            // different escrow total.
            server.table("escrow_orders").get(2).getAsJsonObject().addProperty("seller_id", 1001);
        }
        // Pulled down until the pull row shows, and released (the list has the drag): the balance
        // loads again.
        RecyclerView list = HomeScreens.list(activity.getWindow().getDecorView());
        list.scrollToPosition(0);
        LaunchScreen.layout(activity);
        // Both events share a downTime of now, and the up comes 300 ms later at the same point.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 100, 0));
        HomeScreens.waitForText(activity, "* ETB 2,300 in escrow");
    }

    @Test
    public void withdrawShowsItsNotice() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = open();
        HomeScreens.tap(activity, "WITHDRAW");
        // Withdraw only shows a notice dialog; no screen is pushed.
        assertNotNull(LaunchScreen.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Comming Soon!"));
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = open();
        // Pairs each tile label with the screen it should open.
        Object[][] tiles = {{"Offers", OffersActivity.class}, {"Purchases", PurchasesProfileActivity.class},
                {"Insights", ShopStatisticFragment.class}, {"Shops", ShopListFragment.class}};
        for (Object[] tile : tiles) {
            HomeScreens.tap(activity, (String) tile[0]);
            assertEquals(tile[0].toString(), tile[1], HomeScreens.top(activity).getClass());
            HomeScreens.back(activity);
        }
    }

    @Test
    public void salesTabsListTheSellersOrders() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = open();
        View root = activity.getWindow().getDecorView();
        // The open tab lists only sales. A bought order and a completed sale must not appear
        // there.
        HomeScreens.waitForText(activity, "Leather jacket");
        // Bought, not sold: not a sale.
        assertNull(LaunchScreen.findText(root, "Floor lamp"));
        assertNull(LaunchScreen.findText(root, "Summer dress"));
        // The Completed tab must show the completed sale and drop the open one.
        HomeScreens.tap(activity, "Completed");
        HomeScreens.waitForText(activity, "Summer dress");
        assertFalse(LaunchScreen.texts(root).contains("Leather jacket"));
    }

    @Test
    public void scannedQrTextGoesToShopUtils() throws Exception {
        HomeScreens.start(HomeScreens.seed());
        LaunchActivity activity = open();
        // The scan button is found as the view tagged with the Integer 1.
        View scan = activity.getWindow().getDecorView().findViewWithTag(1);
        scan.performClick();
        // Feeds the scanned text as if the camera had read it. Its id value, 3, must arrive as the
        // detail screen's item_id.
        CameraScanActivity.scan("https://market.example/product?id=3");
        LaunchScreen.layout(activity);
        assertEquals(ProductDetailActivity.class, HomeScreens.top(activity).getClass());
        assertEquals(3, HomeScreens.top(activity).getArguments().getInt("item_id"));
    }
}
