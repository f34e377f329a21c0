/*
 * Walks IntroHulugramPremiumFragment, where premium is bought for a recipient found by username
 * before anyone signs in. The username lookup is debounced: it is sent only after typing pauses. A
 * reply for a name that has since been replaced is dropped. After a recipient is found, the Next
 * step asks for a phone number, and buying opens the checkout URL. The screen then moves on to
 * LoginActivity.
 */
package plus.marketplace.premium;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;
import org.telegram.ui.LoginActivity;
import org.telegram.ui.Components.BackupImageView;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.marketplace.premium.PremiumTesting.find;
import static plus.marketplace.premium.PremiumTesting.requests;
import static plus.marketplace.premium.PremiumTesting.settle;
import static plus.marketplace.premium.PremiumTesting.shows;
import static plus.marketplace.premium.PremiumTesting.tap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class IntroHulugramPremiumFragmentTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = PremiumTesting.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Idles the main looper for 550 ms, just past the lookup delay, so the debounced request goes
     * out.
     */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
    }

    @Test
    public void aLookedUpUsernameGetsPremiumBoughtBeforeSignIn() {
        LaunchActivity activity = LaunchScreen.open(IntroHulugramPremiumFragment.class.getName(), null);
        settle();
        View screen = activity.getWindow().getDecorView();
        EditText username = find(screen, EditText.class);

        username.setText("abebe");
        // 500 ms is not yet enough to send the lookup; the further 50 ms reaches 550 and sends it
        // for the first name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("not before the pause", 0, requests(server, "/services/premium/recipient/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The name changes while the first lookup is in flight. settle lets that reply arrive, but
        // the screen must ignore it and show the checking text for the new name.
        username.setText("nobody");
        settle();
        assertFalse("the reply for the old name is dropped", shows(screen, "Abebe Kebede"));
        assertTrue(shows(screen, "ተቀባዩን በመፈተሽ ላይ..."));
        pause();
        settle();
        assertTrue(shows(screen, "ተቀባዩ አልተገኘም።"));

        // A leading @ is accepted; the found recipient shows a display name, a handle and a loaded
        // photo bitmap.
        username.setText("@abebe");
        pause();
        settle();
        assertTrue(shows(screen, "Abebe Kebede"));
        assertTrue(shows(screen, "@abebe"));
        assertNotNull("the photo", find(screen, BackupImageView.class).getImageReceiver().getBitmap());
        tap(screen, "ቀጣይ");
        // The phone field is looked for under its label's parent, because find returns the first
        // shown EditText and the username field comes first.
        View phoneStep = (View) LaunchScreen.findText(screen, "የቴሌብር ክፍያ ስልክ").getParent();
        find(phoneStep, EditText.class).setText("0911223344");
        tap(screen, "በBr 4,700 ይግዙ");
        settle();

        assertEquals(server.address() + "/pay/premium/1/", Browser.openedUrls.get(0));
        // The purchase row carries the found recipient's id 3003, even though no one is signed in.
        assertEquals(3003, server.table("premium_purchases").get(0).getAsJsonObject().get("telegram_id").getAsInt());
        // After the checkout opens, the top fragment is the sign-in screen.
        assertTrue(activity.actionBarLayout.getLastFragment() instanceof LoginActivity);
    }
}
