// Stand-in for the host's EditTextBoldCursor: an edit field with a line under it that turns the
// error colour while an error is set.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class EditTextBoldCursor extends android.widget.EditText {

    private final Paint linePaint = new Paint();
    private int lineColor = Theme.getColor(Theme.key_windowBackgroundWhiteInputField);
    private int errorLineColor;

    public EditTextBoldCursor(Context context) {
        super(context);
        setBackground(null);
        setWillNotDraw(false);
    }

    /**
     * Cursor setters do nothing here; the host draws its own cursor in this size, colour and
     * width.
     */
    public void setCursorSize(int size) {
    }

    public void setHintColor(int color) {
        setHintTextColor(color);
    }

    public void setHintText(CharSequence text) {
        setHint(text);
    }

    public void setHintText(CharSequence text, boolean animated) {
        setHint(text);
    }

    /**
     * activeColor is ignored here; the host draws the line in it while the field has focus.
     */
    public void setLineColors(int color, int activeColor, int errorColor) {
        lineColor = color;
        errorLineColor = errorColor;
        invalidate();
    }

    public void setErrorLineColor(int color) {
        errorLineColor = color;
        invalidate();
    }

    /** The error text laid out in the given width, or null while there is no error. */
    public Layout getErrorLayout(int width) {
        CharSequence error = getError();
        if (error == null) {
            return null;
        }
        return new StaticLayout(error, new TextPaint(getPaint()), Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(getError() != null && errorLineColor != 0 ? errorLineColor : lineColor);
        int y = getHeight() - AndroidUtilities.dp(2) + getScrollY();
        canvas.drawRect(getScrollX(), y, getScrollX() + getWidth(), y + Math.max(1, AndroidUtilities.dp(1)), linePaint);
    }

    public void setCursorColor(int color) {
    }

    public void setCursorWidth(float width) {
    }
}
