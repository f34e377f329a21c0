// Stand-in for the host's SizeNotifierFrameLayout: a frame layout (the keyboard height it tracks
// in the host is not needed here).
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

public class SizeNotifierFrameLayout extends FrameLayout {

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }
}
