// Stand-in for the host's ContextProgressView: a small spinner for a button.
package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class ContextProgressView extends RadialProgressView {

    public ContextProgressView(Context context, int colorType) {
        super(context);
        setSize(AndroidUtilities.dp(18));
        setStrokeWidth(2);
        setProgressColor(colorType == 0 ? Theme.getColor(Theme.key_passport_authorizeText) : Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader));
    }
}
