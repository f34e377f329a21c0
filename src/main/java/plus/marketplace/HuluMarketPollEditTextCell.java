/*
 * Builds an edit row on PollEditTextCell in one of three shapes chosen at construction: single
 * line, a multi-line box whose height onMeasure forces to a pixel value, or the parent's default
 * when neither applies. The height is kept in a field so every measure pass can override the
 * parent's spec.
 */
package plus.marketplace;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import org.telegram.ui.Cells.PollEditTextCell;

/** The marketplace's edit row: one line, or a multi-line box of a fixed height. */
public class HuluMarketPollEditTextCell extends PollEditTextCell {

    /**
     * Height in pixels to force; 0 or less keeps the parent's measured height.
     */
    private final int fixedHeight;

    public HuluMarketPollEditTextCell(Context context, boolean singleLine, OnClickListener onDelete) {
        this(context, singleLine, onDelete, 0);
    }

    public HuluMarketPollEditTextCell(Context context, boolean singleLine, OnClickListener onDelete, int heightPx) {
        super(context, onDelete);
        fixedHeight = heightPx;
        // singleLine wins even when heightPx is positive, but the field still holds heightPx, so
        // onMeasure forces that height on the one-line field too.
        if (singleLine) {
            getTextView().setSingleLine(true);
        } else if (heightPx > 0) {
            getTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            getTextView().setSingleLine(false);
            // Top-left gravity makes the text start at the box's top, not at its vertical center.
            getTextView().setGravity(Gravity.TOP | Gravity.LEFT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight > 0) {
            // EXACTLY ignores the height the parent offered: 300 px stays 300 px in a taller or a
            // shorter row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The keyboard's action moves on to the next field. */
    public void setShowNextButton(boolean show) {
        // false gives the Done action instead.
        getTextView().setImeOptions(show ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
    }
}
