// Stand-in for the host's StatusDrawable: the base of the typing and other status animations.
package org.telegram.ui.Components;

import android.graphics.drawable.Drawable;

public abstract class StatusDrawable extends Drawable {

    public abstract void setIsChat(boolean value);
}
