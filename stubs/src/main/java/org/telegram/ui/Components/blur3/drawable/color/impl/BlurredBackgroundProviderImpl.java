// Stand-in for the host's BlurredBackgroundProviderImpl: the translucent colour of a glass panel.
package org.telegram.ui.Components.blur3.drawable.color.impl;

import org.telegram.ui.ActionBar.Theme;

public class BlurredBackgroundProviderImpl implements org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider {

    private final int color;

    private BlurredBackgroundProviderImpl(int color) {
        this.color = color;
    }

    /** The chat screen's top panel: the window colour, slightly see-through. */
    public static BlurredBackgroundProviderImpl topPanelChatActivity(Theme.ResourcesProvider resourcesProvider) {
        return new BlurredBackgroundProviderImpl(Theme.multAlpha(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider), 0.92f));
    }

    public int getColor() {
        return color;
    }

    @Override
    public int getBackgroundColor() {
        return color;
    }
}
