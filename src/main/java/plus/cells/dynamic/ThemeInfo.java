package plus.cells.dynamic;

/**
 * Shape hints a cell reports: whether it draws a background (of which colour, 0 for the cell's
 * own) and its corner radius in pixels.
 */
public class ThemeInfo {
    public final boolean withBackground;
    public final int radius;
    public final int backgroundColor;

    public ThemeInfo(boolean withBackground, int radius) {
        this.withBackground = withBackground;
        this.radius = radius;
        this.backgroundColor = 0;
    }

    public ThemeInfo(int backgroundColor, int radius) {
        this.withBackground = true;
        this.radius = radius;
        this.backgroundColor = backgroundColor;
    }
}
