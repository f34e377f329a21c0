/*
 * Runs GiftHulugramPremiumSheet under Robolectric against a BackendServer that
 * PremiumTesting.start has freshly seeded, with a LaunchActivity hosting the sheet and account 0
 * signed in before each test. Each test shows the sheet for a contact and taps the Br 4,700 gift
 * button. It then waits with settle until every back-end call and the UI work it posts have run.
 * Finally it checks the stored purchase row, the request body and the single URL recorded by
 * Browser. tearDown stops the server, so the next test starts again from the seed file.
 */
package plus.marketplace.premium;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plus.marketplace.premium.PremiumTesting.find;
import static plus.marketplace.premium.PremiumTesting.settle;
import static plus.marketplace.premium.PremiumTesting.shows;
import static plus.marketplace.premium.PremiumTesting.tap;

@RunWith(RobolectricTestRunner.class)
public class GiftHulugramPremiumSheetTest {

    private BackendServer server;
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        server = PremiumTesting.start();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PremiumTesting.signIn(7, "Sara", "sara", "+251 911 223344");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Builds a bare user that has only an id, a first name and a username; a null username
     * exercises gifting without one.
     */
    private static TLRPC.User contact(long id, String first, String username) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.first_name = first;
        user.username = username;
        return user;
    }

    @Test
    public void giftsAContactByTheirUsername() {
        // The contact has a username, so the purchase is expected to be keyed by its id 3003, and
        // the Br 4,700 button is expected to buy 12 months.
        GiftHulugramPremiumSheet sheet = new GiftHulugramPremiumSheet(activity, 0, null, contact(3003, "Abebe", "abebe"));
        sheet.show();
        settle();
        View root = sheet.getWindow().getDecorView();

        assertTrue(shows(root, "ለAbebe ልዩ ባህሪያትን መዳረሻ ይስጡ።"));
        assertTrue(find(root, BackupImageView.class).getImageReceiver().getDrawable() instanceof AvatarDrawable);
        assertTrue(shows(root, "6 ወራት"));
        tap(root, "ፕሪሚየምን በBr 4,700 ይሸልሙ");
        settle();

        // get(0) is the row this tap created, since start reseeded the server for this test.
        JsonObject purchase = server.table("premium_purchases").get(0).getAsJsonObject();
        assertEquals(3003, purchase.get("telegram_id").getAsInt());
        assertEquals(12, purchase.get("months").getAsInt());
        // The checkout is handed to the browser exactly once, and the sheet then dismisses itself.
        assertEquals(1, Browser.openedUrls.size());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void giftsByTheHostsUserIdWhenAllowed() {
        // The trailing true is the flag the test name describes; with a null username the purchase
        // can only go by the contact's id.
        GiftHulugramPremiumSheet sheet = new GiftHulugramPremiumSheet(activity, 0, null, contact(4004, "Sara", null), true);
        sheet.show();
        settle();
        tap(sheet.getWindow().getDecorView(), "ፕሪሚየምን በBr 4,700 ይሸልሙ");
        settle();

        JsonObject body;
        // received is appended to from the server's thread, so it is read under the same lock that
        // PremiumTesting.requests takes.
        synchronized (server) {
            // The last request is the purchase, because settle waited for every call; its body
            // must carry telegram_id and no recipient field.
            body = JsonParser.parseString(server.received.get(server.received.size() - 1).bodyText()).getAsJsonObject();
        }
        assertEquals(4004, body.get("telegram_id").getAsLong());
        assertFalse(body.has("recipient"));
        assertEquals(4004, server.table("premium_purchases").get(0).getAsJsonObject().get("telegram_id").getAsInt());
        assertEquals(1, Browser.openedUrls.size());
    }
}
