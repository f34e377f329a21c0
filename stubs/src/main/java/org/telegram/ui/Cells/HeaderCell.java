// Stand-in for the host's HeaderCell: one line of blue header text.
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class HeaderCell extends FrameLayout {

    private final TextView textView;

    public HeaderCell(Context context) {
        this(context, Theme.key_windowBackgroundWhiteBlueHeader, 21, 15, false);
    }

    /**
     * The text2 argument is ignored here, while the host adds a second text line for it.
     */
    public HeaderCell(Context context, int textColorKey, int padding, int topMargin, boolean text2) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        textView.setTextColor(Theme.getColor(textColorKey));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, padding, topMargin, padding, 0));
        setHeight(40);
    }

    public void setHeight(int value) {
        setMinimumHeight(AndroidUtilities.dp(value));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }
}
