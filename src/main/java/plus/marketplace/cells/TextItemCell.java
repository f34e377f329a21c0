/*
 * A pill-shaped chip with a one-line name. When checked it has white text on the accent color,
 * otherwise dark text on gray. A small spinner at its right edge is shown on request. The static
 * getItemSize uses the same text size and padding as the chip, so callers can size a chip before
 * any view exists.
 */
package plus.marketplace.cells;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RadialProgressView;

/** A node value chip: its name, filled while checked, with a spinner while its children load. */
public class TextItemCell extends FrameLayout {

    /**
     * Shared by the TextView setup and getItemSize, so the estimate and the real chip use the same
     * size.
     */
    private static final int TEXT_SIZE = 14;
    private static final int PADDING = 16;

    private final TextView textView;
    private final RadialProgressView progressView;
    private String displayName;

    public TextItemCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(AndroidUtilities.dp(PADDING), 0, AndroidUtilities.dp(PADDING), 0);
        // The chip is 38dp tall and centered in the cell. Its width follows the text.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 38, Gravity.CENTER));
        progressView = new RadialProgressView(context);
        progressView.setSize(AndroidUtilities.dp(16));
        progressView.setVisibility(GONE);
        addView(progressView, LayoutHelper.createFrame(20, 20, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
        // Starts as an empty, unchecked chip, so colors and background are set before the first
        // bind.
        setText("", false, false);
    }

    /** The width of a chip that holds the given number of characters. */
    public static int getItemSize(int characters) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(AndroidUtilities.dp(TEXT_SIZE));
        // This is an estimate based on the width of "x". For example, if "x" measures 7.4px, 5
        // characters give ceil(37.0) = 37px, plus twice the 16dp padding. Wider letters can make
        // the real text longer than this.
        return (int) Math.ceil(paint.measureText("x") * characters) + AndroidUtilities.dp(PADDING * 2);
    }

    public void setText(String name, boolean checked, boolean animated) {
        displayName = name;
        textView.setText(name);
        // Uses a 19dp radius on the 38dp-high chip to make the ends fully round.
        textView.setTextColor(checked ? 0xffffffff : Theme.getColor(Theme.key_dialogTextBlack));
        textView.setBackground(checked
                ? Theme.createRoundRectDrawable(AndroidUtilities.dp(19), Theme.getColor(Theme.key_featuredStickers_addButton))
                : Theme.createRoundRectDrawable(AndroidUtilities.dp(19), Theme.getColor(Theme.key_windowBackgroundGray)));
    }

    public void showProgress(boolean show) {
        progressView.setVisibility(show ? VISIBLE : GONE);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Stops any running view animations on the text and spinner, for example before the cell is
     * reused.
     */
    public void cancelAnimation() {
        textView.animate().cancel();
        progressView.animate().cancel();
    }
}
