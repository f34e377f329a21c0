// Stand-in for the host's Bulletin: a short dark note at the bottom of a container that goes away
// after a few seconds.
package org.telegram.ui.Components;

import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class Bulletin {

    public static final int DURATION_SHORT = 1500;
    public static final int DURATION_LONG = 2750;

    private final FrameLayout container;
    private final CharSequence text;

    Bulletin(FrameLayout container, CharSequence text) {
        this.container = container;
        this.text = text;
    }

    public Bulletin show() {
        if (container == null) {
            return this;
        }
        TextView view = new TextView(container.getContext());
        view.setText(text);
        view.setTextColor(0xffffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xe6222222);
        background.setCornerRadius(AndroidUtilities.dp(10));
        view.setBackground(background);
        container.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 8, 0, 8, 8));
        // The note appears and goes away with no slide animation, unlike the host, and always
        // stays for DURATION_LONG.
        view.postDelayed(() -> container.removeView(view), DURATION_LONG);
        return this;
    }
}
