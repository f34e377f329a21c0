// Stand-in for the host's RadioColorCell: a radio button with its text (and a value under it).
package org.telegram.ui.Cells;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class RadioColorCell extends FrameLayout {

    private final RadioButton radioButton;
    private final TextView textView;
    private final TextView valueTextView;

    public RadioColorCell(Context context) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(50));
        radioButton = new RadioButton(context);
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        addView(radioButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 14, 0, 0, 0));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        texts.addView(textView);
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        texts.addView(valueTextView);
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 61, 0, 21, 0));
    }

    public void setCheckColor(int color1, int color2) {
        radioButton.setButtonTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{color2, color1}));
    }

    public void setTextAndValue(CharSequence text, boolean checked) {
        setTextAndValue(text, null, checked);
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean checked) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(value == null ? GONE : VISIBLE);
        radioButton.setChecked(checked);
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }
}
