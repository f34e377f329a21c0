// Stand-in for the host's TextDetailCell: a text with a smaller detail line under it.
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class TextDetailCell extends LinearLayout {

    private final TextView textView;
    private final TextView valueTextView;

    public TextDetailCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(10), AndroidUtilities.dp(21), AndroidUtilities.dp(10));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        addView(textView);
        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(valueTextView);
    }

    /**
     * The divider flag is ignored here; the host's cell draws a line under the row when it is
     * true.
     */
    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
    }

    public TextDetailCell(Context context, Theme.ResourcesProvider resourcesProvider, boolean multiline, boolean needCopy) {
        this(context);
    }

    private android.widget.ImageView imageView;

    /** An icon at the row's end; null removes it. */
    public void setImage(android.graphics.drawable.Drawable drawable) {
        if (imageView == null) {
            imageView = new android.widget.ImageView(getContext());
            imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER);
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
        }
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setImageClickListener(OnClickListener listener) {
        if (imageView != null) {
            imageView.setOnClickListener(listener);
        }
    }
}
