// Stand-in for the host's ShareLocationDrawable: a location mark (a white ring round a dot).
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;

public class ShareLocationDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public ShareLocationDrawable(Context context, int type) {
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(AndroidUtilities.dp(3));
        // Type 2 gives 44 dp and any other type gives 24 dp. The host's drawable also animates
        // location waves, which are missing here.
        size = AndroidUtilities.dp(type == 2 ? 44 : 24);
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 8f, paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 3f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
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
}
