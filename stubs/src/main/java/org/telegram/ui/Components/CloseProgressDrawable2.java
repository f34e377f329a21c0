// Stand-in for the host's CloseProgressDrawable2: a cross (the clear button of a search field)
// of the given side, in the colour getCurrentColor gives.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;

public class CloseProgressDrawable2 extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int side = AndroidUtilities.dp(8);

    public CloseProgressDrawable2() {
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    protected int getCurrentColor() {
        return 0xff888888;
    }

    public void setSide(int value) {
        side = value;
    }

    /**
     * Only a fixed cross is drawn, while the host can also turn it into a spinning progress circle
     * while a search loads.
     */
    @Override
    public void draw(Canvas canvas) {
        paint.setColor(getCurrentColor());
        float cx = getBounds().centerX(), cy = getBounds().centerY();
        canvas.drawLine(cx - side, cy - side, cx + side, cy + side, paint);
        canvas.drawLine(cx + side, cy - side, cx - side, cy + side, paint);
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
        return PixelFormat.TRANSPARENT;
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
