// Stand-in for the host's AvatarDrawable: a circle in a colour picked by the id, with initials.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class AvatarDrawable extends Drawable {

    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";

    public AvatarDrawable(Theme.ResourcesProvider resourcesProvider) {
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(AndroidUtilities.bold());
        textPaint.setTextSize(AndroidUtilities.dp(18));
        paint.setColor(COLORS[0]);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    public void setInfo(long id, String firstName, String lastName) {
        paint.setColor(COLORS[(int) Math.abs(id % COLORS.length)]);
        StringBuilder text = new StringBuilder();
        for (String name : new String[]{firstName, lastName}) {
            if (name != null && !name.trim().isEmpty()) {
                text.appendCodePoint(name.trim().codePointAt(0));
            }
        }
        initials = text.toString().toUpperCase();
        invalidateSelf();
    }

    public void setInfo(int account, TLRPC.User user) {
        if (user != null) {
            setInfo(user.id, user.first_name, user.last_name);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX(), cy = getBounds().exactCenterY();
        canvas.drawCircle(cx, cy, Math.min(getBounds().width(), getBounds().height()) / 2f, paint);
        canvas.drawText(initials, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
