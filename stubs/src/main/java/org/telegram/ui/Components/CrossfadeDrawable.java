// Stand-in for the host's CrossfadeDrawable: two drawables, crossfaded by a progress that stays at
// 0 here, so the first one shows.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CrossfadeDrawable extends Drawable {

    private final Drawable topDrawable;
    private final Drawable bottomDrawable;

    public CrossfadeDrawable(Drawable topDrawable, Drawable bottomDrawable) {
        this.topDrawable = topDrawable;
        this.bottomDrawable = bottomDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the top drawable is drawn here; the host blends in the bottom one by its progress.
        if (topDrawable != null) {
            topDrawable.setBounds(getBounds());
            topDrawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return topDrawable != null ? topDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return topDrawable != null ? topDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (topDrawable != null) {
            topDrawable.setAlpha(alpha);
        }
        if (bottomDrawable != null) {
            bottomDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (topDrawable != null) {
            topDrawable.setColorFilter(colorFilter);
        }
        if (bottomDrawable != null) {
            bottomDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
