// Stand-in for the host's ContextProgressView: a small spinner (colour type 3: on a list).
package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class ContextProgressView extends RadialProgressView {

    public ContextProgressView(Context context, int colorType) {
        super(context);
        setSize(AndroidUtilities.dp(18));
        setProgressColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText));
    }
}
