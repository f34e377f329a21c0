// Stand-in for the host's CheckBoxCell: a check box and its text; the row tap is the list's.
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class CheckBoxCell extends FrameLayout {

    public static final int TYPE_CHECK_BOX_DEFAULT = 1;

    private final CheckBox checkBox;
    private final TextView textView;
    private final TextView valueTextView;

    /**
     * The type is ignored here.
     */
    public CheckBoxCell(Context context, int type) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(50));
        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 64, 0, 60, 0));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 21, 0));
    }

    /**
     * The divider and animated arguments are ignored. No line is drawn under the row and the check
     * changes at once, whereas the host draws the divider and can animate the check.
     */
    public void setText(CharSequence text, String value, boolean checked, boolean divider, boolean animated) {
        textView.setText(text);
        valueTextView.setText(value);
        checkBox.setChecked(checked);
    }

    /** Indents the row by the given level. */
    public void setPad(int pad) {
        setPadding(AndroidUtilities.dp(pad * 40), 0, 0, 0);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked);
    }
}
