// Stand-in for the host's SizeNotifierFrameLayout: a frame that can tell the keyboard's height
// (the part of the window that its visible frame leaves out at the bottom).
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class SizeNotifierFrameLayout extends FrameLayout {

    private final Rect visibleRect = new Rect();
    private int bottomClip;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }

    public void setOccupyStatusBar(boolean value) {
    }

    public int measureKeyboardHeight() {
        if (getRootView() == null || getRootView().getHeight() == 0) {
            return 0;
        }
        getWindowVisibleDisplayFrame(visibleRect);
        return Math.max(0, getRootView().getHeight() - visibleRect.bottom);
    }

    public void setBottomClip(int value) {
        bottomClip = value;
    }

    /**
     * This does nothing, so no listener hears of keyboard height changes as it would with the
     * host's layout.
     */
    public void notifyHeightChanged() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
