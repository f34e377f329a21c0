// Stand-in for the host's BackDrawable: a back arrow (or a cross, when it closes) drawn in lines.
package org.telegram.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;

public class BackDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at construction: the host's drawable can animate between arrow and cross, and this one
     * cannot.
     */
    private final boolean close;

    public BackDrawable(boolean close) {
        this.close = close;
        paint.setColor(0xff50575e);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().centerX(), cy = getBounds().centerY(), h = AndroidUtilities.dp(8);
        if (close) {
            canvas.drawLine(cx - h, cy - h, cx + h, cy + h, paint);
            canvas.drawLine(cx - h, cy + h, cx + h, cy - h, paint);
        } else {
            canvas.drawLine(cx - h, cy, cx + h, cy, paint);
            canvas.drawLine(cx - h, cy, cx, cy - h, paint);
            canvas.drawLine(cx - h, cy, cx, cy + h, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }
}
