// Stand-in for the host's ChatActivityEnterViewAnimatedIconView: the enter view's emoji button, an
// icon (the host animates it between states).
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ImageView;

public class ChatActivityEnterViewAnimatedIconView extends ImageView {

    public ChatActivityEnterViewAnimatedIconView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    /**
     * Ignored in this stub; no icon state is animated.
     */
    public void setAutoRepeat(boolean autoRepeat) {
    }
}
