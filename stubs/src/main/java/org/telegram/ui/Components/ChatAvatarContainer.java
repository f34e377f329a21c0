// Stand-in for the host's ChatAvatarContainer: an avatar with a title and a subtitle line.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.ui.ActionBar.BaseFragment;

public class ChatAvatarContainer extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final TextView titleTextView;
    private final TextView subtitleTextView;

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

    public void setOccupyStatusBar(boolean value) {
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    public TextView getSubtitleTextView() {
        return subtitleTextView;
    }

    public void setTitleColors(int title, int subtitle) {
        titleTextView.setTextColor(title);
        subtitleTextView.setTextColor(subtitle);
    }
}
