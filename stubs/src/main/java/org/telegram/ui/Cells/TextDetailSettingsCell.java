// Stand-in for the host's TextDetailSettingsCell: a text with a smaller detail line under it.
package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class TextDetailSettingsCell extends LinearLayout {

    private final TextView textView;
    private final TextView valueTextView;

    public TextDetailSettingsCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(64));
        setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(10), AndroidUtilities.dp(21), AndroidUtilities.dp(10));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView);
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(valueTextView);
    }

    /** A multiline detail shows in full instead of one cut line. */
    public void setMultilineDetail(boolean value) {
        valueTextView.setSingleLine(!value);
        valueTextView.setEllipsize(value ? null : TextUtils.TruncateAt.END);
    }

    /**
     * The divider flag is ignored here; the host's cell draws a line under the row when it is
     * true.
     */
    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    public void setTextAndValueAndIcon(String text, String value, int resId, boolean divider) {
        setTextAndValue(text, value, divider);
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        textView.setCompoundDrawablePadding(AndroidUtilities.dp(12));
    }
}
