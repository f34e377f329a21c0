/*
 * Shows a rounded dark strip with white text. It is GONE until showWithAction sets the text and
 * makes it visible, and hideRunnable hides it again after SHOW_TIME milliseconds. Both showing and
 * hiding cancel any pending hide first, so only the timer of the latest call is live.
 */
package plus.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A short tip at the bottom of a screen (as the host's undo bar): showWithAction shows its text
 * for a few seconds, hide takes it away at once.
 */
public class ToolTipView extends FrameLayout {

    /**
     * Milliseconds the tip stays up before hideRunnable hides it.
     */
    private static final long SHOW_TIME = 3500;

    private final TextView textView;
    /**
     * A single shared instance, so cancelRunOnUIThread can find and drop the pending hide.
     */
    private final Runnable hideRunnable = () -> hide(false, 1);

    public ToolTipView(Context context) {
        super(context);
        setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), 0xf0262628));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 12, 16, 12));
        setVisibility(GONE);
    }

    /** Shows the text for a few seconds; did and action say what it is about (not shown). */
    public void showWithAction(int did, int action, String text) {
        // Cancelling first restarts the countdown: a second call 2 s after the first keeps the tip
        // visible for a full 3.5 s from the second call.
        AndroidUtilities.cancelRunOnUIThread(hideRunnable);
        textView.setText(text);
        setVisibility(VISIBLE);
        AndroidUtilities.runOnUIThread(hideRunnable, SHOW_TIME);
    }

    public void hide(boolean apply, int animated) {
        AndroidUtilities.cancelRunOnUIThread(hideRunnable);
        setVisibility(GONE);
    }
}
