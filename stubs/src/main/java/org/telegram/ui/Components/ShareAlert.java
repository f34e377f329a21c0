// Stand-in for the host's ShareAlert: a sheet showing the text to share (the host lets the user
// pick chats to send it to).
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

public class ShareAlert extends BottomSheet {

    public ShareAlert(Context context, String text) {
        super(context, false);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        textView.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(16), AndroidUtilities.dp(21), AndroidUtilities.dp(16));
        textView.setText(text);
        setCustomView(textView);
    }

    public static ShareAlert createShareAlert(Context context, MessageObject messageObject, String text, boolean channel, String copyLink, boolean fullScreen) {
        return new ShareAlert(context, text);
    }
}
