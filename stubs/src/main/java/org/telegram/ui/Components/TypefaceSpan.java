// Stand-in for the host's TypefaceSpan: a typeface, and a size and colour where given.
package org.telegram.ui.Components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    private final int textSize;
    private final int color;

    public TypefaceSpan(Typeface typeface, int textSize, int color) {
        this.typeface = typeface;
        this.textSize = textSize;
        this.color = color;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        if (textSize != 0) {
            paint.setTextSize(textSize);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
        if (color != 0) {
            paint.setColor(color);
        }
    }

    public TypefaceSpan(Typeface typeface, int textSize) {
        this(typeface, textSize, 0);
    }
}
