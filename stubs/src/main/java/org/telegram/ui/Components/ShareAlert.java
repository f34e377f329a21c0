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
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.collection.LongSparseArray;
import java.util.ArrayList;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ChatActivity;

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

    /**
     * Only the text is used; the message, links and flags are ignored, so this sheet cannot send
     * anything.
     */
    public static ShareAlert createShareAlert(Context context, MessageObject messageObject, String text, boolean channel, String copyLink, boolean fullScreen) {
        return new ShareAlert(context, text);
    }

    private final LongSparseArray<TLRPC.Dialog> selectedDialogs = new LongSparseArray<>();

    public ShareAlert(Context context, ChatActivity fragment, ArrayList<MessageObject> messages, String text, String text2, boolean channel,
                      String copyLink, String copyLink2, boolean fullScreen, boolean forCall, boolean includeStory, Integer lastColor,
                      Theme.ResourcesProvider resourcesProvider) {
        super(context, true);
        MessagesController controller = MessagesController.getInstance(UserConfig.selectedAccount);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Every loaded dialog is listed in order, with no search. A dialog with no loaded user or
        // chat shows its id.
        for (TLRPC.Dialog dialog : controller.allDialogs) {
            TLRPC.User user = dialog.id > 0 ? controller.getUser(dialog.id) : null;
            TLRPC.Chat chat = dialog.id < 0 ? controller.getChat(-dialog.id) : null;
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(user != null ? UserObject.getUserName(user) : chat != null ? chat.title : Long.toString(dialog.id));
            checkBox.setMinHeight(AndroidUtilities.dp(48));
            checkBox.setOnCheckedChangeListener((view, checked) -> {
                if (checked) {
                    selectedDialogs.put(dialog.id, dialog);
                } else {
                    selectedDialogs.remove(dialog.id);
                }
            });
            layout.addView(checkBox);
        }
        TextView sendButton = new TextView(context);
        sendButton.setText(LocaleController.getString(R.string.Send));
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setMinHeight(AndroidUtilities.dp(48));
        sendButton.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText));
        sendButton.setOnClickListener(v -> {
            if (selectedDialogs.size() > 0) {
                // The count is always 1 and no topic is passed. onSend does nothing unless a
                // subclass overrides it.
                onSend(selectedDialogs.clone(), 1, null, true);
                dismiss();
            }
        });
        layout.addView(sendButton);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        scrollView.addView(layout);
        containerView = scrollView;
    }

    protected void onSend(LongSparseArray<TLRPC.Dialog> dids, int count, TLRPC.TL_forumTopic topic, boolean showToast) {
    }

    @Override
    public void dismiss() {
        dismissInternal();
    }

    public void dismissInternal() {
        super.dismiss();
    }

    public ShareAlert(Context context, ArrayList<MessageObject> messages, String text, boolean channel, String copyLink, boolean fullScreen) {
        this(context, text);
    }
}
