/*
 * Checks that PremiumLocalFeatures.addFeatures fills a LinearLayout with 26 feature rows. The
 * first rows belong to the app. Row 0 has type -1001. Row 1 shows a raw bitmap logo and opens a
 * HulugramPremiumFeatureSheet that shows the row's title and closes on OK. Row 2 opens the host's
 * PremiumFeatureBottomSheet with start type 14 instead. Showing that sheet must not make account 0
 * premium.
 */
package plus.marketplace.premium;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;
import org.telegram.ui.PremiumFeatureCell;
import org.telegram.ui.Components.Premium.PremiumFeatureBottomSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PremiumLocalFeaturesTest {

    @Test
    public void localRowsOpenTheAppsSheetTheOthersTheHostsSheet() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        // Adds the rows for account 0, with null as the last argument.
        PremiumLocalFeatures.addFeatures(activity, list, 0, null);

        assertEquals(26, list.getChildCount());
        PremiumFeatureCell verified = (PremiumFeatureCell) list.getChildAt(0);
        PremiumFeatureCell telebirr = (PremiumFeatureCell) list.getChildAt(1);
        assertEquals(-1001, verified.data.type);
        assertTrue("the raw logo", telebirr.imageView.getDrawable() instanceof BitmapDrawable);

        telebirr.performClick();
        // getLatestDialog is the dialog that this click just showed.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof HulugramPremiumFeatureSheet);
        assertNotNull(LaunchScreen.findText(sheet.getWindow().getDecorView(), telebirr.data.title));
        LaunchScreen.findText(sheet.getWindow().getDecorView(), "OK").performClick();
        assertFalse(sheet.isShowing());

        list.getChildAt(2).performClick();
        Dialog hostSheet = ShadowDialog.getLatestDialog();
        // The host's sheet opens at start type 14 for this row.
        assertEquals(14, ((PremiumFeatureBottomSheet) hostSheet).startType);
        assertFalse(UserConfig.getInstance(0).isPremium());
    }
}
