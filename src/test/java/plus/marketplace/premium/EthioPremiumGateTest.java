/*
 * Robolectric tests for the static EthioPremiumGate API: the feature flag refreshed from remote
 * config, the region check, and the preference flags. tearDown clears the remote config and the
 * nearest-DC response on ConnectionsManager 0, so each test starts from the app defaults with no
 * DC answer.
 */
package plus.marketplace.premium;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EthioPremiumGateTest {

    @After
    public void tearDown() {
        PremiumTesting.remoteConfig("");
        ConnectionsManager.getInstance(0).setResponse(TLRPC.TL_help_getNearestDc.class, null);
    }

    @Test
    public void refreshReadsRemoteConfigAndCallsBackOnceOnTheUiThread() {
        assertTrue("on by the app's default", EthioPremiumGate.isFeatureEnabled());
        // refreshFeatureEnabled reads this system property, which turns the flag off for this
        // test.
        System.setProperty("remoteconfig", "premium_enabled=false");
        List<Boolean> results = new ArrayList<>();
        List<Boolean> onUiThread = new ArrayList<>();

        EthioPremiumGate.refreshFeatureEnabled(enabled -> {
            results.add(enabled);
            onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
        });
        // The callback is posted to the main looper, so nothing is recorded until the looper
        // idles; afterwards exactly one false has arrived, on the UI thread, and the cached flag
        // is false too.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(false), results);
        assertEquals(List.of(true), onUiThread);
        assertFalse(EthioPremiumGate.isFeatureEnabled());
    }

    @Test
    public void regionIsTheSimOrNetworkElseTheNearestDcsCountry() {
        ShadowTelephonyManager telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        // With no SIM operator or network country set, the check is false.
        assertFalse(EthioPremiumGate.isEthiopianNetwork());
        telephony.setSimOperator("63601");
        assertTrue(EthioPremiumGate.isEthiopianNetwork());
        // An unmatched SIM operator with network country "ET" still gives true, so either source
        // is enough. The lowercase "de" that follows leaves only the nearest-DC fallback.
        telephony.setSimOperator("26201");
        telephony.setNetworkCountryIso("ET");
        assertTrue(EthioPremiumGate.isEthiopianNetwork());
        telephony.setNetworkCountryIso("de");

        // With no response set for TL_help_getNearestDc, the check reports false.
        assertFalse("no answer from the host's server", check());
        TLRPC.TL_nearestDc dc = new TLRPC.TL_nearestDc();
        dc.country = "ET";
        ConnectionsManager.getInstance(0).setResponse(TLRPC.TL_help_getNearestDc.class, dc);
        assertTrue(check());
        // The same response object now says "DE", and the check returns false.
        dc.country = "DE";
        assertFalse(check());
    }

    /**
     * check blocks through PremiumTesting.await until the callback has delivered, then returns its
     * first result.
     */
    private static boolean check() {
        List<Boolean> results = new ArrayList<>();
        EthioPremiumGate.check(0, results::add);
        PremiumTesting.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void promoAndBuyIntentAreKeptInPreferences() {
        // The "ethio_premium" file is read directly, to confirm the keys that the setters write.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ethio_premium", Context.MODE_PRIVATE);
        EthioPremiumGate.setBuyIntent(true);
        EthioPremiumGate.setPromoShown();

        assertTrue(EthioPremiumGate.hasBuyIntent());
        assertTrue(prefs.getBoolean("promo_shown", false));
        // A promo_shown_at above the 0 default means a timestamp was stored.
        assertTrue(prefs.getLong("promo_shown_at", 0) > 0);
        EthioPremiumGate.setBuyIntent(false);
        // The default here is true, so reading false proves that false was actually written.
        assertFalse(prefs.getBoolean("buy_intent", true));
    }
}
