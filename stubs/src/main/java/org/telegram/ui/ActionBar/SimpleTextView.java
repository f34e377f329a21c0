// Stand-in for the host's SimpleTextView: a single-line text view, size in dp.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * SimpleTextView here extends the platform TextView, so every TextView method works on it, unlike
 * the host's SimpleTextView, which extends View and lays out and draws its own text.
 */
public class SimpleTextView extends TextView {

    public SimpleTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /** Returns whether the text changed. */
    public boolean setText(CharSequence value, boolean force) {
        if (!force && TextUtils.equals(value, getText())) {
            return false;
        }
        setText(value);
        return true;
    }

    public void setDrawablePadding(int padding) {
        setCompoundDrawablePadding(padding);
    }

    public void setLeftDrawable(android.graphics.drawable.Drawable drawable) {
        android.graphics.drawable.Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }

    public void setRightDrawable(android.graphics.drawable.Drawable drawable) {
        android.graphics.drawable.Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }
}
