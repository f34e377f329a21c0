/*
 * Shows a horizontal row of rounded colored labels, each identified by a string key. addTag
 * creates a label the first time a key appears and afterwards only changes its text and colors.
 * Calling it again with the same key therefore never adds a second label.
 */
package plus.marketplace.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.utils.ShopUtils;

/** A row of small labels (in stock, verified shop, deliverable): green when good, red when not. */
public class TagLayout extends LinearLayout {

    public TagLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setPadding(AndroidUtilities.dp(17), AndroidUtilities.dp(6), AndroidUtilities.dp(17), AndroidUtilities.dp(6));
    }

    /** Adds the label, or changes the one already shown under this key. */
    public void addTag(String key, String text, boolean positive) {
        // The view tag doubles as the label's key; findViewWithTag compares with equals, which is
        // what keeps one label per key.
        TextView tagView = findViewWithTag(key);
        if (tagView == null) {
            tagView = new TextView(getContext());
            tagView.setTag(key);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tagView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(3), AndroidUtilities.dp(8), AndroidUtilities.dp(3));
            addView(tagView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
        }
        // The same green or red is used for the text and, through ShopUtils.getIntAlphaColor with
        // 0.1, for the 10dp rounded background.
        int color = Theme.getColor(positive ? Theme.key_color_green : Theme.key_color_red);
        tagView.setText(text);
        tagView.setTextColor(color);
        tagView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), ShopUtils.getIntAlphaColor(color, 0.1f)));
    }
}
