// Stand-in for the host's AnimatedTextView: a one-line text (the host animates its changes); its
// text size is in pixels.
package org.telegram.ui.Components;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class AnimatedTextView extends TextView {

    public AnimatedTextView(Context context, boolean oneline, boolean autoWidth, boolean animateDown) {
        super(context);
        setSingleLine(oneline);
    }

    /**
     * Empty here, since this stub never animates text changes.
     */
    public void setAnimationProperties(float moveAmplitude, long startDelay, long duration, TimeInterpolator interpolator) {
    }

    @Override
    public void setTextSize(float textSizePx) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }
}
