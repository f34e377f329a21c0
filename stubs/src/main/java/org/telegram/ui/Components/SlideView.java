// Stand-in for the host's SlideView: a page of a step-by-step flow that hears when it is shown
// and when back is pressed on it.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.LinearLayout;

public class SlideView extends LinearLayout {

    public SlideView(Context context) {
        super(context);
    }

    public void onShow() {
    }

    /** True lets the flow go back from this page. */
    public boolean onBackPressed(boolean force) {
        return true;
    }
}
