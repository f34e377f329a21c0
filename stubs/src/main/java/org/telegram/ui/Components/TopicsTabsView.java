// Stand-in for the host's TopicsTabsView (the forum topic tabs). Its option-menu handler is not
// here: the call is kept, in order of its arguments, in handledCalls.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public class TopicsTabsView extends FrameLayout {

    public static final ArrayList<Object[]> handledCalls = new ArrayList<>();

    public TopicsTabsView(Context context) {
        super(context);
    }

    public static void $r8$lambda$H3pg8oaliy71k8nUnLqYB3e0N5s(TopicsTabsView view, ItemOptions itemOptions, long id, TLRPC.Chat chat) {
        handledCalls.add(new Object[]{view, itemOptions, id, chat});
    }
}
