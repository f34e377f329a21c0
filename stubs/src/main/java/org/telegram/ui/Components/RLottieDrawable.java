// Stand-in for the host's RLottieDrawable: Lottie animations are not rendered here, so it draws
// nothing, at the size it is given.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class RLottieDrawable extends Drawable {

    private final int width;
    private final int height;

    /**
     * rawRes, name, startDecode and colorReplacement are ignored; only the size is kept.
     */
    public RLottieDrawable(int rawRes, String name, int w, int h, boolean startDecode, int[] colorReplacement) {
        width = w;
        height = h;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public RLottieDrawable(int rawRes, String name, int w, int h) {
        this(rawRes, name, w, h, true, null);
    }

    public void setAutoRepeat(int value) {
    }

    public void setAllowDecodeSingleFrame(boolean value) {
    }
}
