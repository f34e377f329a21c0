// Stand-in for the host's TypingDotsDrawable: three dots (the host animates them).
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class TypingDotsDrawable extends StatusDrawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The createPaint argument is ignored here, and the dots always get their own grey paint; the
     * host's drawable makes its own paint only when createPaint is true and otherwise draws with a
     * shared theme paint.
     */
    public TypingDotsDrawable(boolean createPaint) {
        paint.setColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
    }

    @Override
    public void setIsChat(boolean value) {
    }

    @Override
    public void draw(Canvas canvas) {
        for (int a = 0; a < 3; a++) {
            canvas.drawCircle(getBounds().left + AndroidUtilities.dp(3 + a * 5), getBounds().centerY(), AndroidUtilities.dp(1.5f), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(18);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(18);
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
