// Stand-in for the host's SizeNotifierFrameLayout: a frame layout that reports the keyboard's
// height (none under the stand-in host) and clips its bottom.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

public class SizeNotifierFrameLayout extends FrameLayout {

    private int bottomClip;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }

    public int measureKeyboardHeight() {
        return 0;
    }

    public void setBottomClip(int value) {
        bottomClip = value;
    }

    public void notifyHeightChanged() {
    }
}
