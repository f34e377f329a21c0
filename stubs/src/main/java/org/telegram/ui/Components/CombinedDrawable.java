// Stand-in for the host's CombinedDrawable: an icon drawn centred over a background.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CombinedDrawable extends Drawable {

    private final Drawable background;
    private final Drawable icon;
    private int iconWidth;
    private int iconHeight;
    private boolean fullSize;

    /**
     * leftOffset and topOffset are ignored here, and draw always centres the icon; the host shifts
     * the icon by these offsets.
     */
    public CombinedDrawable(Drawable background, Drawable icon, int leftOffset, int topOffset) {
        this.background = background;
        this.icon = icon;
    }

    public CombinedDrawable(Drawable background, Drawable icon) {
        this(background, icon, 0, 0);
    }

    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    public void setFullsize(boolean value) {
        fullSize = value;
    }

    @Override
    public int getIntrinsicWidth() {
        return background != null ? background.getIntrinsicWidth() : iconWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return background != null ? background.getIntrinsicHeight() : iconHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
        if (icon != null) {
            int w = fullSize ? bounds.width() : iconWidth != 0 ? iconWidth : icon.getIntrinsicWidth();
            int h = fullSize ? bounds.height() : iconHeight != 0 ? iconHeight : icon.getIntrinsicHeight();
            int x = bounds.centerX() - w / 2, y = bounds.centerY() - h / 2;
            icon.setBounds(x, y, x + w, y + h);
            icon.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null) {
            background.setAlpha(alpha);
        }
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public Drawable getIcon() {
        return icon;
    }

    private int customWidth, customHeight;

    public Drawable getBackground() {
        return background;
    }

    /** The size the drawable reports, in place of its background's. */
    public void setCustomSize(int width, int height) {
        // These sizes are stored but never read, so the reported size stays the background's,
        // unlike the host.
        customWidth = width;
        customHeight = height;
    }
}
