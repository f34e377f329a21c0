// Stand-in for the host's CubicBezierInterpolator: an easing curve through two control points.
package org.telegram.ui.Components;

import android.view.animation.Interpolator;

public class CubicBezierInterpolator implements Interpolator {

    public static final CubicBezierInterpolator EASE_BOTH = new CubicBezierInterpolator(0.42, 0.0, 0.58, 1.0);
    public static final CubicBezierInterpolator EASE_OUT = new CubicBezierInterpolator(0, 0, 0.58, 1.0);

    private final double x1, y1, x2, y2;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    private static double bezier(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float x) {
        double lo = 0, hi = 1, t = x;
        for (int i = 0; i < 30; i++) {
            t = (lo + hi) / 2;
            if (bezier(t, x1, x2) < x) {
                lo = t;
            } else {
                hi = t;
            }
        }
        return (float) bezier(t, y1, y2);
    }
    public static final CubicBezierInterpolator EASE_OUT_QUINT = new CubicBezierInterpolator(0.23, 1, 0.32, 1);
}
