// Stand-in for the host's CombinedDrawable: an icon drawn centred over a background (or over its
// whole bounds when full size).
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CombinedDrawable extends Drawable {

    private final Drawable background;
    private final Drawable icon;
    private boolean fullSize;

    public CombinedDrawable(Drawable background, Drawable icon) {
        this.background = background;
        this.icon = icon;
    }

    public void setFullsize(boolean value) {
        fullSize = value;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
        if (icon != null) {
            if (fullSize) {
                icon.setBounds(bounds);
            } else {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : bounds.width();
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : bounds.height();
                int x = bounds.centerX() - w / 2;
                int y = bounds.centerY() - h / 2;
                icon.setBounds(x, y, x + w, y + h);
            }
            icon.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return background != null ? background.getIntrinsicWidth() : icon != null ? icon.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return background != null ? background.getIntrinsicHeight() : icon != null ? icon.getIntrinsicHeight() : -1;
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
}
