/*
 * Puts a header title and a small spinner in a row fixed at 46dp tall. The title fills the width
 * but leaves a 50dp margin on the right. The 30dp spinner sits on the trailing side, and which
 * side that is comes from LocaleController.isRTL when the cell is built. The spinner starts fully
 * transparent, and callers change progressView's alpha to show it.
 */
package plus.cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RadialProgressView;

/**
 * A section header with a small spinner on the trailing side; callers fade the spinner
 * (progressView's alpha) in while the section loads.
 */
public class HeaderCellProgress extends FrameLayout {

    private final TextView textView;
    public final RadialProgressView progressView;

    public HeaderCellProgress(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader));
        // isRTL is read only when the cell is built, so a later locale change needs a new cell.
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        // The 50dp end margin keeps the text clear of the spinner, which takes 16dp of margin plus
        // 30dp of width in LTR.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 21, 0, 50, 0));

        progressView = new RadialProgressView(context);
        progressView.setSize(AndroidUtilities.dp(16));
        progressView.setStrokeWidth(2);
        progressView.setProgressColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader));
        // Alpha 0 rather than GONE keeps the spinner laid out, so fading it in does not move the
        // title.
        progressView.setAlpha(0.0f);
        addView(progressView, LayoutHelper.createFrame(30, 30, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 16, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced, to 46dp; the width spec passes through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(46), MeasureSpec.EXACTLY));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }
}
