/*
 * Draws a static feature row: a 34dp icon on the left, and a title over a gray subtitle starting
 * at 68dp, with an optional divider painted in onDraw. setData fills the three views and sets the
 * divider flag in one call, then asks for a redraw so a divider change shows.
 */
package plus.marketplace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** A feature row: its icon, title and a line that tells what it holds. */
public class HuluMarketPremiumFeatureCell extends FrameLayout {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    /**
     * Set only by setData and read only by onDraw.
     */
    private boolean drawDivider;

    public HuluMarketPremiumFeatureCell(Context context) {
        super(context);
        imageView = new ImageView(context);
        // The icon spans 18dp to 52dp from the left edge.
        addView(imageView, LayoutHelper.createFrame(34, 34, Gravity.LEFT | Gravity.CENTER_VERTICAL, 18, 0, 0, 0));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        texts.addView(titleView);
        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        texts.addView(subtitleView);
        // The 68dp left margin matches where onDraw starts the divider, so the line begins under
        // the text, not under the icon.
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 68, 10, 16, 10));
        // FrameLayout skips onDraw by default, and without this the divider would never be drawn.
        setWillNotDraw(false);
    }

    public void setData(String title, String subtitle, Drawable icon, boolean divider) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        imageView.setImageDrawable(icon);
        drawDivider = divider;
        // The divider flag changes nothing else on screen, so a redraw is requested for onDraw to
        // pick it up.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // The line sits on the last pixel row (height − 1) and runs from 68dp to the right
            // edge in the theme's shared divider paint.
            canvas.drawLine(AndroidUtilities.dp(68), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
