// Stand-in for the host's TypefaceSpan: a typeface and a text size (px).
package org.telegram.ui.Components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    private final int textSize;

    public TypefaceSpan(Typeface typeface, int textSize) {
        this.typeface = typeface;
        this.textSize = textSize;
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
    }
}
