// Stand-in for the host's ChatAvatarContainer: an avatar with a title and a subtitle, in the
// action bar.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import android.widget.LinearLayout;

public class ChatAvatarContainer extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final TextView titleTextView;
    private final TextView subtitleTextView;

    public ChatAvatarContainer(Context context, BaseFragment baseFragment, boolean needTime, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(21));
        addView(avatarImageView, LayoutHelper.createFrame(42, 42, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));
        titleTextView = textView(context, 18, Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        titleTextView.setTypeface(AndroidUtilities.bold());
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 54, 0, 0, 10));
        subtitleTextView = textView(context, 14, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider));
        addView(subtitleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 54, 12, 0, 0));
    }

    private static TextView textView(Context context, int size, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setTextColor(color);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    public void setGlassMode() {
    }

    public void setOccupyStatusBar(boolean value) {
        setPadding(0, value ? AndroidUtilities.statusBarHeight : 0, 0, 0);
    }

    /** The feed's own avatar: the feed icon in a circle. */
    public void setFeedAvatar() {
        avatarImageView.setImageDrawable(new CombinedIconDrawable(getContext().getDrawable(R.drawable.ic_feed), Theme.getColor(Theme.key_windowBackgroundWhiteBlueText)));
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    public void setSubtitle(CharSequence value) {
        subtitleTextView.setText(value);
    }

    public void onDestroy() {
    }

    private static class CombinedIconDrawable extends Drawable {
        private final Drawable icon;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CombinedIconDrawable(Drawable icon, int color) {
            this.icon = icon.mutate();
            this.icon.setTint(0xffffffff);
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.drawCircle(b.centerX(), b.centerY(), Math.min(b.width(), b.height()) / 2f, paint);
            int s = Math.min(b.width(), b.height()) / 4;
            icon.setBounds(b.centerX() - s, b.centerY() - s, b.centerX() + s, b.centerY() + s);
            icon.draw(canvas);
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

    /**
     * In the host this form builds the same view with no resources provider; here it lays out
     * differently, with a square avatar, the texts stacked in a LinearLayout, no theme colours and
     * no bold title.
     */
    public ChatAvatarContainer(Context context, BaseFragment baseFragment, boolean needTime) {
        super(context);
        avatarImageView = new BackupImageView(context);
        addView(avatarImageView, LayoutHelper.createFrame(42, 42, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        texts.addView(titleTextView);
        subtitleTextView = new TextView(context);
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        texts.addView(subtitleTextView);
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 54, 0, 0, 0));
    }

    public TextView getSubtitleTextView() {
        return subtitleTextView;
    }

    public void setTitleColors(int title, int subtitle) {
        titleTextView.setTextColor(title);
        subtitleTextView.setTextColor(subtitle);
    }

    public BackupImageView getAvatarImageView() {
        return avatarImageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getSubtitleTextViewSimpleTextView() {
        return subtitleTextView;
    }
}
