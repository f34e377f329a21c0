// Stand-in for the host's HintView: a dark rounded bubble of text shown above a view.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class HintView extends FrameLayout {

    private final TextView textView;
    private boolean shown;

    public HintView(Context context, int type) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(0xffffffff);
        textView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), 0xe6363636));
        textView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(7), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** Shows the bubble just above the view (both in the same parent's coordinates). */
    public boolean showForView(View view, boolean animated) {
        // Unlike the host, the bubble has no arrow, ignores animated and stays until hide is
        // called, where the host hides it after a delay.
        int[] position = new int[2];
        view.getLocationInWindow(position);
        int[] parent = new int[2];
        ((ViewGroup) getParent()).getLocationInWindow(parent);
        measure(MeasureSpec.makeMeasureSpec(((ViewGroup) getParent()).getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setTranslationY(position[1] - parent[1] - getMeasuredHeight());
        setVisibility(VISIBLE);
        setAlpha(1f);
        shown = true;
        return true;
    }

    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        animate().alpha(0f).setDuration(300).withEndAction(() -> setVisibility(INVISIBLE)).start();
    }
}
