/*
 * Runnable that holds a tab view, an item-options menu, an id and a chat, and passes all four to a
 * static method of TopicsTabsView when it runs.
 */
package org.telegram.ui.Components;

import org.telegram.tgnet.TLRPC;

public final class TopicsTabsView$$ExternalSyntheticLambda10 implements Runnable {
    public final TopicsTabsView tabsView;
    public final ItemOptions itemOptions;
    public final long id;
    public final TLRPC.Chat chat;

    public TopicsTabsView$$ExternalSyntheticLambda10(TopicsTabsView tabsView, ItemOptions itemOptions, long id, TLRPC.Chat chat) {
        this.tabsView = tabsView;
        this.itemOptions = itemOptions;
        this.id = id;
        this.chat = chat;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The fields are final and set only in the constructor, so every call passes the same
        // values.
        TopicsTabsView.$r8$lambda$H3pg8oaliy71k8nUnLqYB3e0N5s(this.tabsView, this.itemOptions, this.id, this.chat);
    }
}
