/*
 * Serves as a vertical LinearLayout base for the dynamic cells. Subclasses assign iv and
 * cameraDrawable, which are declared but not set here. Colours come from the global Theme through
 * getThemedColor, and subclasses may override the tile colour, the alpha and getTheme.
 */
package plus.cells.dynamic;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.RLottieDrawable;
import org.telegram.ui.Components.RLottieImageView;

/**
 * Base of the dynamic button cells: an icon view, the tile colour and alpha, theme colours and a
 * touch layer that hands a tap to the cell's own click listener.
 */
public abstract class BaseButtonCell extends LinearLayout {

    protected final Theme.ResourcesProvider resourcesProvider;
    protected RLottieImageView iv;
    protected RLottieDrawable cameraDrawable;

    public BaseButtonCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        setOrientation(VERTICAL);
    }

    /**
     * Static, so it reads the global theme; resourcesProvider is not consulted here.
     */
    public static int getThemedColor(int key) {
        return Theme.getColor(key);
    }

    protected int getBackColor() {
        return getThemedColor(Theme.key_switchTrack);
    }

    /**
     * Default tile alpha is half; subclasses override to change it.
     */
    protected float getBackgroundAlpha() {
        return 0.5f;
    }

    /** A touch that ends on the layer is the cell's click; false lets the layer show its pressed state. */
    protected boolean delegateOnClick(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return false;
    }

    public void updateColors() {
    }

    /**
     * Builds a new ThemeInfo on each call; subclasses override to report their own values.
     */
    public ThemeInfo getTheme() {
        return new ThemeInfo(false, 0);
    }
}
