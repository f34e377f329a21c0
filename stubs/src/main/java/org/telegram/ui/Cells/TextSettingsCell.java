// Stand-in for the host's TextSettingsCell: text with a value on the right.
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class TextSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;

    public TextSettingsCell(Context context) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(50));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 0, 21, 0));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader));
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 21, 0));
    }

    /**
     * The divider flag is ignored here and in the other setters; the host's cell draws a line
     * under the row when it is true.
     */
    public void setText(CharSequence text, boolean divider) {
        textView.setText(text);
        valueTextView.setText(null);
        if (valueImageView != null) {
            valueImageView.setVisibility(GONE);
        }
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
    }

    public TextView getTextView() {
        return textView;
    }

    private ImageView valueImageView;

    public void setTextAndIcon(CharSequence text, int resId, boolean divider) {
        textView.setText(text);
        valueTextView.setText(null);
        getValueImageView().setImageResource(resId);
        valueImageView.setVisibility(VISIBLE);
    }

    public ImageView getValueImageView() {
        if (valueImageView == null) {
            valueImageView = new ImageView(getContext());
            valueImageView.setScaleType(ImageView.ScaleType.CENTER);
            valueImageView.setVisibility(GONE);
            addView(valueImageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 21, 0));
        }
        return valueImageView;
    }
}
