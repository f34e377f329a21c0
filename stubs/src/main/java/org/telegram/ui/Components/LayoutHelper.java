// Stand-in for the host's LayoutHelper: layout params in dp.
package org.telegram.ui.Components;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;

public class LayoutHelper {

    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    private static int size(float size) {
        return size < 0 ? (int) size : AndroidUtilities.dp(size);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        lp.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return lp;
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size(width), size(height));
        lp.gravity = gravity;
        lp.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return lp;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size(width), size(height));
        lp.gravity = gravity;
        return lp;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(size(width), size(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size(width), size(height));
        lp.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return lp;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size(width), size(height), weight);
        lp.gravity = gravity;
        return lp;
    }

    /** Margins in pixels. */
    public static FrameLayout.LayoutParams createFrameMarginPx(int width, float height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        return lp;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size(width), size(height));
        lp.weight = weight;
        return lp;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams lp = createLinear(width, height, weight);
        lp.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return lp;
    }

    /**
     * Returns FrameLayout.LayoutParams built by createFrame, unlike the host's createScroll, which
     * returns ScrollView.LayoutParams with the same dp sizes and margins.
     */
    public static FrameLayout.LayoutParams createScroll(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size(width), size(height));
        lp.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return lp;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size(width), size(height), weight);
        lp.gravity = gravity;
        lp.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return lp;
    }

    public static android.widget.ScrollView.LayoutParams createScroll(int width, int height, int gravity) {
        return new android.widget.ScrollView.LayoutParams(size(width), size(height), gravity);
    }
}
