// Stand-in for the host's CellFlickerDrawable: the shimmer over a loading cell, drawn here as a
// still light band.
package org.telegram.ui.Components.voip;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CellFlickerDrawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int parentWidth;

    public CellFlickerDrawable() {
        paint.setColor(0x14000000);
    }

    public void setParentWidth(int width) {
        parentWidth = width;
    }

    public void draw(Canvas canvas, RectF rect, float radius, View view) {
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
