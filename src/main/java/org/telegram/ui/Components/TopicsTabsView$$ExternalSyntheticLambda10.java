package org.telegram.ui.Components;

import org.telegram.tgnet.TLRPC;

/**
 * Runnable that holds four captured values and, when run, passes them in order to the
 * TopicsTabsView static method.
 */
public final class TopicsTabsView$$ExternalSyntheticLambda10 implements Runnable {
    public final TopicsTabsView f$0;
    public final ItemOptions f$1;
    public final long f$2;
    public final TLRPC.Chat f$3;

    public TopicsTabsView$$ExternalSyntheticLambda10(TopicsTabsView topicsTabsView, ItemOptions itemOptions, long id, TLRPC.Chat chat) {
        this.f$0 = topicsTabsView;
        this.f$1 = itemOptions;
        this.f$2 = id;
        this.f$3 = chat;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TopicsTabsView.$r8$lambda$H3pg8oaliy71k8nUnLqYB3e0N5s(this.f$0, this.f$1, this.f$2, this.f$3);
    }
}
