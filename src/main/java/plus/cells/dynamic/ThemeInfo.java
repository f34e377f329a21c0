package plus.cells.dynamic;

/**
 * Shape hints a cell reports: whether it draws a background and its corner radius in pixels.
 */
public class ThemeInfo {
    public final boolean withBackground;
    public final int radius;

    public ThemeInfo(boolean withBackground, int radius) {
        this.withBackground = withBackground;
        this.radius = radius;
    }
}
