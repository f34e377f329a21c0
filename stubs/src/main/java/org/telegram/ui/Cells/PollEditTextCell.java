// Stand-in for the host's PollEditTextCell: an edit field with an optional second text on the
// right (e.g. a character count) and an error line.
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;

public class PollEditTextCell extends FrameLayout {

    private final EditTextBoldCursor textView;
    private SimpleTextView textView2;
    private boolean needDivider;

    /**
     * The onDelete listener is ignored here, while the host shows a delete button when it is
     * given.
     */
    public PollEditTextCell(Context context, OnClickListener onDelete) {
        super(context);
        setWillNotDraw(false);
        textView = new EditTextBoldCursor(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                boolean result = super.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onFieldTouchUp(this);
                }
                return result;
            }
        };
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setBackground(null);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        textView.setPadding(0, AndroidUtilities.dp(14), 0, AndroidUtilities.dp(11));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 21, 0, 70, 0));
    }

    protected void onFieldTouchUp(EditTextBoldCursor editText) {
    }

    protected boolean drawDivider() {
        return true;
    }

    /** Adds the second text on the right, where a count or an error is shown. */
    public void createErrorTextView() {
        textView2 = new SimpleTextView(getContext());
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(textView2, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));
    }

    public EditTextBoldCursor getTextView() {
        return textView;
    }

    public SimpleTextView getTextView2() {
        return textView2;
    }

    public void addTextWatcher(TextWatcher watcher) {
        textView.addTextChangedListener(watcher);
    }

    public void setText(CharSequence text, boolean divider) {
        textView.setText(text);
        needDivider = divider;
    }

    public void setText2(String text) {
        if (textView2 != null) {
            textView2.setText(text);
        }
    }

    public void setTextAndHint(CharSequence text, String hint, boolean divider) {
        textView.setText(text);
        textView.setHintText(hint);
        needDivider = divider;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider && drawDivider()) {
            canvas.drawLine(AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
