// Stand-in for the host's AvatarDrawable: a coloured circle, its colour picked by the peer's id,
// with the first letter of the name.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import android.text.TextUtils;

public class AvatarDrawable extends Drawable {

    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String letter = "";

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
        paint.setColor(COLORS[0]);
    }

    public AvatarDrawable(TLRPC.User user) {
        this();
        setInfo(user);
    }

    public void setInfo(TLRPC.User user) {
        if (user != null) {
            setInfo(user.id, UserObject.getUserName(user));
        }
    }

    public void setInfo(int account, TLRPC.Chat chat) {
        if (chat != null) {
            setInfo(chat.id, chat.title);
        }
    }

    private void setInfo(long id, String name) {
        paint.setColor(COLORS[(int) (Math.abs(id) % COLORS.length)]);
        letter = name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        textPaint.setTextSize(radius * 0.9f);
        textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
        canvas.drawText(letter, bounds.centerX() - textBounds.exactCenterX(), bounds.centerY() - textBounds.exactCenterY(), textPaint);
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
    private String initials = "";

    /**
     * The resources provider is ignored here; the host's drawable takes its colours from it.
     */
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
    private String initial = "";

    /**
     * Empty here; the host's drawable changes what it draws, such as a saved-messages or archive
     * icon, by this type.
     */
    public void setAvatarType(int type) {
    }
    private int textSize;
}
