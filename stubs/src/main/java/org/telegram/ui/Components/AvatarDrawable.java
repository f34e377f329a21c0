// Stand-in for the host's AvatarDrawable: a coloured circle with the user's initials.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

public class AvatarDrawable extends Drawable {

    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInfo(TLRPC.User user) {
        if (user == null) {
            return;
        }
        paint.setColor(COLORS[(int) (Math.abs(user.id) % COLORS.length)]);
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(user.first_name)) {
            builder.appendCodePoint(user.first_name.codePointAt(0));
        }
        if (!TextUtils.isEmpty(user.last_name)) {
            builder.appendCodePoint(user.last_name.codePointAt(0));
        }
        initials = builder.toString().toUpperCase();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        textPaint.setTextSize(radius * 0.8f);
        canvas.drawText(initials, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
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
