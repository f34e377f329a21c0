// Stand-in for the host's TextPriceCell: a label on the left and its amount on the right.
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class TextPriceCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;

    public TextPriceCell(Context context) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(40));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 0, 0, 0));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 21, 0));
    }

    public void setTextAndValue(String text, String value, boolean bold) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setTypeface(bold ? AndroidUtilities.getTypeface("fonts/rmedium.ttf") : null);
    }
}
