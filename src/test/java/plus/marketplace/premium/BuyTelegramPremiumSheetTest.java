/*
 * Robolectric tests for BuyTelegramPremiumSheet shown on a fresh LaunchActivity, against a backend
 * started by PremiumTesting. The shared PremiumTesting helpers find views, settle the looper, and
 * count requests by path. Each test signs in, or deliberately does not, before building the sheet,
 * then checks the visible text, the toasts, the opened browser URLs and the purchase rows on the
 * server.
 */
package plus.marketplace.premium;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Components.Premium.PremiumButtonView;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plus.marketplace.premium.PremiumTesting.find;
import static plus.marketplace.premium.PremiumTesting.requests;
import static plus.marketplace.premium.PremiumTesting.settle;
import static plus.marketplace.premium.PremiumTesting.shows;

@RunWith(RobolectricTestRunner.class)
public class BuyTelegramPremiumSheetTest {

    private BackendServer server;
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        server = PremiumTesting.start();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * The click goes to the first PremiumButtonView in the sheet, followed by a settle so the
     * resulting requests and UI updates finish.
     */
    private static void buy(View sheet) {
        find(sheet, PremiumButtonView.class).performClick();
        settle();
    }

    @Test
    public void withNoSignedInUserItSaysSoAndAsksNothing() {
        // No sign-in happens first, so the sheet must show its error text, disable the buy button
        // and send nothing, which received.size() of 0 confirms.
        BuyTelegramPremiumSheet sheet = new BuyTelegramPremiumSheet(activity, 0, null);
        sheet.show();
        settle();

        assertTrue(shows(sheet.getWindow().getDecorView(), "ግዢውን መጀመር አልተቻለም። እባክዎ እንደገና ይሞክሩ።"));
        assertFalse(find(sheet.getWindow().getDecorView(), PremiumButtonView.class).isEnabled());
        assertEquals(0, server.received.size());
    }

    @Test
    public void buysTheFirstPlanForOneself() {
        PremiumTesting.signIn(7, "Abebe", "abebe", "+251-911-223344");
        BuyTelegramPremiumSheet sheet = new BuyTelegramPremiumSheet(activity, 0, null);
        sheet.show();
        settle();

        buy(sheet.getWindow().getDecorView());
        // The purchase opens exactly the server's payment page for purchase 1, records 3 months,
        // and closes the sheet.
        assertEquals(server.address() + "/pay/premium/1/", Browser.openedUrls.get(0));
        assertEquals(3, server.table("premium_purchases").get(0).getAsJsonObject().get("months").getAsInt());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aGiftWaitsForTheTypedNameToBeVerified() {
        PremiumTesting.signIn(7, "Sara", "sara", "251911223344");
        // The extra true argument turns on gift mode, where a recipient username is typed. The
        // signed-in user's phone has no separators, and the purchase row later carries it
        // unchanged.
        BuyTelegramPremiumSheet sheet = new BuyTelegramPremiumSheet(activity, 0, null, true);
        sheet.show();
        settle();
        View root = sheet.getWindow().getDecorView();

        find(root, EditText.class).setText("abebe");
        // Buying before the typed name is verified only shows the toast; the request count at the
        // purchase path stays 0.
        buy(root);
        assertEquals("መጀመሪያ ትክክለኛ ተቀባይ ይፈልጉ።", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests(server, "/services/premium/purchase/"));

        // After this call and a settle, the sheet shows the resolved recipient, and only then does
        // buying go through.
        IntroHulugramPremiumFragmentTest.pause();
        settle();
        assertTrue(shows(root, "ተቀባይ፦ Abebe Kebede"));
        buy(root);
        JsonObject purchase = server.table("premium_purchases").get(0).getAsJsonObject();
        // telegram_id is 3003, the verified recipient's id, not the signed-in user's id 7, and
        // only one payment URL is opened.
        assertEquals(3003, purchase.get("telegram_id").getAsInt());
        assertEquals("251911223344", purchase.get("phone_number").getAsString());
        assertEquals(1, Browser.openedUrls.size());
    }
}
