// Stand-in for the host's PremiumGradient: the four-colour premium gradient as a paint.
package org.telegram.ui.Components.Premium;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import org.telegram.ui.ActionBar.Theme;

public class PremiumGradient {

    public static class PremiumGradientTools {

        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** Kept for the callers; the gradient here always spans the given bounds. */
        public boolean exactly;
        private final int[] keys;

        public PremiumGradientTools(int colorKey1, int colorKey2, int colorKey3, int colorKey4) {
            keys = new int[]{colorKey1, colorKey2, colorKey3, colorKey4};
        }

        /** Lays the gradient from the bottom-left to the top-right corner of the bounds. */
        public void gradientMatrix(int x, int y, int x1, int y1, float xOffset, float yOffset) {
            int[] colors = new int[keys.length];
            for (int i = 0; i < keys.length; i++) {
                colors[i] = Theme.getColor(keys[i]);
            }
            paint.setShader(new LinearGradient(x + xOffset, y1 + yOffset, x1 + xOffset, y + yOffset, colors, null, Shader.TileMode.CLAMP));
        }
    }

    private static PremiumGradient instance;

    /** The premium star of the menus: the host's star in the gradient; here the star art in gold. */
    public android.graphics.drawable.Drawable premiumStarMenuDrawable;

    public static PremiumGradient getInstance() {
        if (instance == null) {
            instance = new PremiumGradient();
            instance.premiumStarMenuDrawable = org.telegram.messenger.ApplicationLoader.applicationContext.getResources().getDrawable(org.telegram.messenger.R.drawable.msg_premium_badge).mutate();
            instance.premiumStarMenuDrawable.setColorFilter(new android.graphics.PorterDuffColorFilter(Theme.getColor(Theme.key_statisticChartLine_golden), android.graphics.PorterDuff.Mode.SRC_IN));
        }
        return instance;
    }
}
