// Stand-in for the host's BlurredBackgroundColorProvider: the colour of a blurred panel.
package org.telegram.ui.Components.blur3.drawable.color;

public interface BlurredBackgroundColorProvider {
    int getBackgroundColor();
}
