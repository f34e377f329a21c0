// Stand-in for the host's BlurredBackgroundDrawable: a rounded rect in the colour provider's
// background colour, inset by the padding (no blur here).
package org.telegram.ui.Components.blur3.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider;

public class BlurredBackgroundDrawable extends Drawable {

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private BlurredBackgroundColorProvider colorProvider;
    private float radius;
    private int padding;

    public BlurredBackgroundDrawable(View view) {
        this.view = view;
    }

    public BlurredBackgroundDrawable setColorProvider(BlurredBackgroundColorProvider provider) {
        colorProvider = provider;
        updateColors();
        return this;
    }

    public BlurredBackgroundDrawable setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public BlurredBackgroundDrawable setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public void updateColors() {
        if (colorProvider != null) {
            paint.setColor(colorProvider.getBackgroundColor());
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        rect.inset(padding, padding);
        canvas.drawRoundRect(rect, radius, radius, paint);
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
