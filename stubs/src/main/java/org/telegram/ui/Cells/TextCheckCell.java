// Stand-in for the host's TextCheckCell: text and a switch.
package org.telegram.ui.Cells;

import android.animation.Animator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Switch;

public class TextCheckCell extends FrameLayout {

    protected final TextView textView;
    protected final Switch checkBox;

    public TextCheckCell(Context context) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(50));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 0, 70, 0));
        checkBox = new Switch(context);
        checkBox.setColors(Theme.key_switchTrack, Theme.key_switchTrackChecked, Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhite);
        addView(checkBox, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 18, 0));
    }

    /**
     * The divider flag is ignored here, so no line is drawn under the row; the host's cell draws
     * one when the flag is true.
     */
    public void setTextAndCheck(CharSequence text, boolean checked, boolean divider) {
        textView.setText(text);
        checkBox.setChecked(checked);
    }

    /**
     * The animators list is ignored and alpha changes at once, where the host's cell adds fade
     * animators to a non-null list for the caller to run.
     */
    public void setEnabled(boolean value, ArrayList<Animator> animators) {
        setEnabled(value);
        textView.setAlpha(value ? 1f : 0.5f);
        checkBox.setAlpha(value ? 1f : 0.5f);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
