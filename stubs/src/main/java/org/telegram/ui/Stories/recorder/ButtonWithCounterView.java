// Stand-in for the host's ButtonWithCounterView (a button with a counter): only the type is named here.
package org.telegram.ui.Stories.recorder;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.Theme;

public class ButtonWithCounterView extends FrameLayout {

    public ButtonWithCounterView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
    }
}
