// Stand-in for the host's BlurredBackgroundProviderImpl: the panel colours of the chat screen.
package org.telegram.ui.Components.blur3.drawable.color.impl;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider;

public class BlurredBackgroundProviderImpl {

    /** The chat's top panel: the theme's white background, as the chat's theme gives it. */
    public static BlurredBackgroundColorProvider topPanelChatActivity(Theme.ResourcesProvider resourcesProvider) {
        return () -> Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider);
    }
}
