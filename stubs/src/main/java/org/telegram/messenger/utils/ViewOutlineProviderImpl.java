// Stand-in for the host's ViewOutlineProviderImpl: the outlines used to clip views.
package org.telegram.messenger.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ViewOutlineProviderImpl {

    /** A round rect of the view's bounds less its padding, grown by inset on each side. */
    public static ViewOutlineProvider boundsWithPaddingRoundRect(int inset, int radius) {
        return new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(view.getPaddingLeft() - inset, view.getPaddingTop() - inset, view.getWidth() - view.getPaddingRight() + inset, view.getHeight() - view.getPaddingBottom() + inset, radius);
            }
        };
    }
}
