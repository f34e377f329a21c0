// Stand-in for the host's BlurredBackgroundDrawableViewFactory: makes the background drawable of
// a panel. Nothing is blurred here: the panel gets a plain rounded background.
package org.telegram.ui.Components.blur3;

import android.view.View;

import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;

public class BlurredBackgroundDrawableViewFactory {

    public BlurredBackgroundDrawable create(View view) {
        return new BlurredBackgroundDrawable(view);
    }
}
