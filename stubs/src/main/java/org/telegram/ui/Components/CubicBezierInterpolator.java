// Stand-in for the host's CubicBezierInterpolator: the ease curves as cubic Bezier interpolators.
package org.telegram.ui.Components;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class CubicBezierInterpolator implements Interpolator {

    public static final CubicBezierInterpolator DEFAULT = new CubicBezierInterpolator(0.25, 0.1, 0.25, 1);
    public static final CubicBezierInterpolator EASE_BOTH = new CubicBezierInterpolator(0.42, 0.0, 0.58, 1.0);

    private final PathInterpolator curve;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        curve = new PathInterpolator((float) x1, (float) y1, (float) x2, (float) y2);
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
