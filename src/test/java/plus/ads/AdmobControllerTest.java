/*
 * Drives the AdmobController singleton against AdLoader's inventory. Ads placed with
 * addToInventory are delivered by loadIsSingleNativeAd, each delivery posts
 * NotificationCenter.didAddLoaded, and the getters then hand the ads out. setUp clears the
 * singleton, consecutiveNulls and the inventory, so each test starts from a new controller, and
 * the observer counts the posts in loaded.
 */
package plus.ads;

import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdmobControllerTest {

    private final List<Object> loaded = new ArrayList<>();
    /**
     * Each notification id is recorded, so loaded.size() equals the number of didAddLoaded posts.
     */
    private final NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> loaded.add(id);
    private AdmobController controller;

    @Before
    public void setUp() throws Exception {
        // Instance is a private static field; setting it to null makes getInstance build a new
        // controller.
        Field instance = AdmobController.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdmobController.consecutiveNulls = 0;
        AdLoader.clearInventory();
        controller = AdmobController.getInstance();
        NotificationCenter.getGlobalInstance().addObserver(observer, NotificationCenter.didAddLoaded);
    }

    @After
    public void tearDown() {
        // The global NotificationCenter lives across tests, so the observer is removed to stop
        // later tests adding to this list.
        NotificationCenter.getGlobalInstance().removeObserver(observer, NotificationCenter.didAddLoaded);
    }

    private static NativeAd ad(String headline) {
        return new NativeAd(headline, "Body of " + headline, "Install", "Advertiser", new ColorDrawable(0xff00aa00));
    }

    @Test
    public void loadsAdsInSingleAndListModeAndHandsThemOut() {
        controller.init(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        // Loads and notifications are posted to the main looper, so it is drained after each call
        // and before checking.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.admobAddInit);

        NativeAd single = ad("Single");
        AdLoader.addToInventory(single);
        controller.setIsSingleNativeAd(true);
        controller.loadIsSingleNativeAd();
        ShadowLooper.idleMainLooper();
        assertEquals(1, loaded.size());
        assertTrue(controller.isSingleNativeAdLoaded());
        assertSame(single, controller.getIsSingleGetSingleAd());
        // In chat the ad comes every fourth call.
        assertNull(controller.getIsSingleChatAdmobNativeAdd());
        assertNull(controller.getIsSingleChatAdmobNativeAdd());
        assertNull(controller.getIsSingleChatAdmobNativeAdd());
        assertSame(single, controller.getIsSingleChatAdmobNativeAdd());

        NativeAd first = ad("First"), second = ad("Second");
        AdLoader.addToInventory(first, second, ad("Third"));
        controller.setIsSingleNativeAd(false);
        // Leaving single mode clears the loaded state at once, before any new load.
        assertFalse(controller.isSingleNativeAdLoaded());
        controller.loadIsSingleNativeAd();
        ShadowLooper.idleMainLooper();
        // The count is cumulative: one post from the single load plus two from the list load,
        // although three ads were offered.
        assertEquals(3, loaded.size());
        assertSame(first, controller.getIsSingleGetTrueSingleAd());
        NativeAd picked = controller.getIsSingleGetSingleAd();
        // The list getter may return either of the first two ads, and never the third.
        assertTrue(picked == first || picked == second);
    }

    @Test
    public void aFailedLoadPostsNothingAndBlocksReloadUntilExpiry() {
        controller.setIsSingleNativeAd(true);
        // The next load fails with code 2, so nothing is posted and no ad is held.
        AdLoader.setNextError(new LoadAdError(2, "Network error."));
        controller.loadIsSingleNativeAd();
        ShadowLooper.idleMainLooper();
        assertTrue(loaded.isEmpty());
        assertNull(controller.getIsSingleGetSingleAd());

        AdLoader.addToInventory(ad("Later"));
        // Even with an ad now in the inventory, the load right after the failure delivers nothing.
        controller.loadIsSingleNativeAd();
        ShadowLooper.idleMainLooper();
        assertTrue(loaded.isEmpty());
        assertFalse(controller.isSingleNativeAdLoaded());
    }
}
