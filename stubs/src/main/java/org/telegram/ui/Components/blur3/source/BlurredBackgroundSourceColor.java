// Stand-in for the host's BlurredBackgroundSourceColor: the plain colour behind the glass panels.
package org.telegram.ui.Components.blur3.source;

public class BlurredBackgroundSourceColor {

    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
