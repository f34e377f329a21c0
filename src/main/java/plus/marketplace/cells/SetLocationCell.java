/*
 * A fixed-height row with a gray pin icon and one line of location text. Callers set the text and
 * may restyle it through getValueTextView.
 */
package plus.marketplace.cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** The row that shows the user's saved location, with a pin icon; a tap lets the user set it. */
public class SetLocationCell extends FrameLayout {

    private final TextView valueTextView;

    public SetLocationCell(Context context) {
        super(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.menu_location);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // MULTIPLY tints the pin with the theme's gray icon color.
        imageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon), PorterDuff.Mode.MULTIPLY));
        addView(imageView, LayoutHelper.createFrame(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, 14, 0, 0, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        valueTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The text starts at 48dp: the 14dp icon margin, plus the 24dp icon, plus a 10dp gap.
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 48, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 44dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(44), MeasureSpec.EXACTLY));
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    /**
     * Despite its name, this method takes a single string and sets only the value text.
     */
    public void setTextAndValue(String text) {
        valueTextView.setText(text);
    }
}
