// Stand-in for the host's TextCheckCell2: text, an optional "n/total" counter with a collapse
// arrow, and a switch; with a collapse arrow, the switch runs its own callback while the rest of
// the row stays a list tap.
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Switch;

public class TextCheckCell2 extends FrameLayout {

    private final TextView textView;
    private final TextView collapseView;
    private final Switch checkBox;

    public TextCheckCell2(Context context) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(50));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        row.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        collapseView = new TextView(context);
        collapseView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        collapseView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        collapseView.setVisibility(GONE);
        row.addView(collapseView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 6, 0, 0, 0));
        addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 0, 70, 0));
        checkBox = new Switch(context);
        checkBox.setColors(Theme.key_switchTrack, Theme.key_switchTrackChecked, Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhite);
        addView(checkBox, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 18, 0));
    }

    /**
     * The divider and animated flags are ignored here; the host's cell draws a divider line when
     * asked and can animate the switch.
     */
    public void setTextAndCheck(CharSequence text, boolean checked, boolean divider, boolean animated) {
        textView.setText(text);
        checkBox.setChecked(checked);
        collapseView.setVisibility(GONE);
        checkBox.setOnClickListener(null);
        checkBox.setClickable(false);
    }

    /** Shows the counter with an arrow (down when collapsed, up when expanded). */
    public void setCollapseArrow(String text, boolean collapsed, Runnable onCheckClick) {
        collapseView.setText(text + (collapsed ? " \u25BE" : " \u25B4"));
        collapseView.setVisibility(VISIBLE);
        checkBox.setOnClickListener(v -> onCheckClick.run());
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public Switch getCheckBox() {
        return checkBox;
    }
}
