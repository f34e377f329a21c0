/*
 * Builds an AdmobNativeAdCell in a plain activity and gives it a NativeAd whose icon is a
 * one-colour bitmap. It then checks the texts the cell shows and the translucent background tint
 * the cell derives from that icon.
 */
package plus.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.LaunchScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdmobNativeAdCellTest {

    @Test
    public void showsTheAdsTextsAndTakesItsTintFromTheIcon() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdmobNativeAdCell cell = new AdmobNativeAdCell(activity, true, true);
        activity.setContentView(cell);
        Bitmap icon = Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xff1e88e5);

        // An empty body shows the headline in its place.
        cell.setNativeAd(new NativeAd("City Bikes", "", "Install", "Bikes Ltd", new BitmapDrawable(activity.getResources(), icon)));

        ShadowLooper.idleMainLooper();
        // The headline appears twice: once as the title and once in the empty body's place.
        assertEquals(2, LaunchScreen.texts(cell).stream().filter("City Bikes"::equals).count());
        TextView adLabel = LaunchScreen.findText(cell, "Ad");
        assertTrue(adLabel.isAllCaps());
        assertNotNull(LaunchScreen.findText(cell, "Install"));
        assertNotNull(LaunchScreen.findText(cell, "Bikes Ltd"));
        // The tint arrives later, so the loop sleeps 10 ms and drains the main looper up to 300
        // times (about 3 s) until the background becomes a ColorDrawable.
        for (int i = 0; i < 300 && !(cell.getBackground() instanceof ColorDrawable); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        int tint = ((ColorDrawable) cell.getBackground()).getColor();
        // 255 × 0.1 is 25.5, which Math.round makes 26, so the background is about 10% opaque.
        // Blue above red shows that the tint follows the icon's colour.
        assertEquals(Math.round(255 * .1f), Color.alpha(tint));
        assertTrue(Color.blue(tint) > Color.red(tint));
    }
}
