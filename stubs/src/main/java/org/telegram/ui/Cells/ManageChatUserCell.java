// Stand-in for the host's ManageChatUserCell: a user's avatar, name and status line.
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class ManageChatUserCell extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final TextView nameTextView;
    private final TextView statusTextView;
    private Object currentObject;

    /**
     * The needOption argument is ignored here, while the host adds an options button for it.
     */
    public ManageChatUserCell(Context context, int avatarPadding, int namePadding, boolean needOption) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(58));
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(23));
        addView(avatarImageView, LayoutHelper.createFrame(46, 46, Gravity.LEFT | Gravity.CENTER_VERTICAL, 7 + avatarPadding, 0, 0, 0));
        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setSingleLine(true);
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 68 + avatarPadding, 9, 16, 0));
        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        statusTextView.setSingleLine(true);
        addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 68 + avatarPadding, 32, 16, 0));
    }

    /**
     * The divider argument is ignored, and only a TLRPC.User gets an avatar, whereas the host also
     * draws the divider and sets avatars for chats.
     */
    public void setData(Object object, CharSequence name, CharSequence status, boolean divider) {
        currentObject = object;
        nameTextView.setText(name);
        statusTextView.setText(status);
        if (object instanceof TLRPC.User) {
            AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setInfo((TLRPC.User) object);
            avatarImageView.setImage(ImageLocation.getForUser((TLRPC.User) object, ImageLocation.TYPE_SMALL), "50_50", avatarDrawable, object);
        }
    }

    public Object getCurrentObject() {
        return currentObject;
    }
}
