// Stand-in for the host's ReplyMessageLine: the accent colour of a reply or link line, from the
// theme (no peer colours here).
package org.telegram.ui.Components;

import android.view.View;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public class ReplyMessageLine {

    private final View parentView;
    private int color;

    public ReplyMessageLine(View parentView) {
        this.parentView = parentView;
    }

    public int check(MessageObject messageObject, TLRPC.User user, TLRPC.Chat chat, Theme.ResourcesProvider resourcesProvider, int type) {
        color = Theme.getColor(Theme.key_chat_topPanelTitle, resourcesProvider);
        parentView.invalidate();
        return color;
    }
}
