// Stand-in for the host's VerticalPositionAutoAnimator: moves a view down by an offset (the host
// also animates the view when its layout moves it).
package org.telegram.ui.Components;

import android.view.View;

public class VerticalPositionAutoAnimator {

    private final View view;
    private float offsetY;

    private VerticalPositionAutoAnimator(View view) {
        this.view = view;
    }

    public static VerticalPositionAutoAnimator attach(View view) {
        return new VerticalPositionAutoAnimator(view);
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        view.setTranslationY(offsetY);
    }

    public float getOffsetY() {
        return offsetY;
    }
}
