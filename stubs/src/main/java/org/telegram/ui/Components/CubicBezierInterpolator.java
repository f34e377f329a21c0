// Stand-in for the host's CubicBezierInterpolator: the easing curves as path interpolators.
package org.telegram.ui.Components;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class CubicBezierInterpolator implements Interpolator {

    public static final CubicBezierInterpolator EASE_OUT = new CubicBezierInterpolator(0, 0, 0.58, 1);
    public static final CubicBezierInterpolator EASE_OUT_QUINT = new CubicBezierInterpolator(0.23, 1, 0.32, 1);

    private final PathInterpolator interpolator;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        interpolator = new PathInterpolator((float) x1, (float) y1, (float) x2, (float) y2);
    }

    @Override
    public float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }
}
