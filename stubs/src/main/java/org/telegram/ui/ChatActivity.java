// Stand-in for the host's ChatActivity: the chat's title and, when opened at a message, that
// message's text.
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class ChatActivity extends BaseFragment {

    public ChatActivity(Bundle args) {
        super(args);
    }

    public long getDialogId() {
        long chatId = arguments.getLong("chat_id", 0);
        return chatId != 0 ? -chatId : arguments.getLong("user_id", 0);
    }

    @Override
    public View createView(Context context) {
        long dialogId = getDialogId();
        TLRPC.Chat chat = dialogId < 0 ? getMessagesController().getChat(-dialogId) : null;
        actionBar.setBackButtonImage(org.telegram.messenger.R.drawable.ic_ab_back);
        actionBar.setTitle(chat != null ? chat.title : "");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        TextView messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        int messageId = arguments.getInt("message_id", 0);
        // The host's screen loads and lists the chat's history; this stub only scans the messages
        // held in storage and shows the text of the one whose id and dialog match the arguments,
        // leaving the view blank when none does.
        for (TLRPC.Message message : MessagesStorage.getInstance(currentAccount).messages) {
            if (message.id == messageId && new MessageObject(currentAccount, message, false, false).getDialogId() == dialogId) {
                messageView.setText(message.message);
            }
        }
        frameLayout.addView(messageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));
        fragmentView = frameLayout;
        return fragmentView;
    }

    /** The colours of one chat's theme (the app theme here). */
    public static class ThemeDelegate implements Theme.ResourcesProvider {
    }
}
