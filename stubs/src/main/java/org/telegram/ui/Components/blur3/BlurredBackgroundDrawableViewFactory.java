// Stand-in for the host's BlurredBackgroundDrawableViewFactory: it hands out the source the glass
// panels are drawn from (no blur here).
package org.telegram.ui.Components.blur3;

import org.telegram.ui.Components.blur3.source.BlurredBackgroundSourceColor;

public class BlurredBackgroundDrawableViewFactory {

    private final BlurredBackgroundSourceColor source;

    public BlurredBackgroundDrawableViewFactory(BlurredBackgroundSourceColor source) {
        this.source = source;
    }

    public BlurredBackgroundSourceColor getSource() {
        return source;
    }

    /** A panel's background (no blur here: a plain rounded rect of the provider's colour). */
    public org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable create(android.view.View view) {
        return new org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable(view);
    }
}
