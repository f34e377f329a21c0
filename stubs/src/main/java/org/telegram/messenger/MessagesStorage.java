// Stand-in for the host's MessagesStorage (the local database): keeps the folders it is asked to
// save and the folder order, per account.
package org.telegram.messenger;

import java.util.ArrayList;

public class MessagesStorage {

    private static final MessagesStorage[] instances = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    public final ArrayList<MessagesController.DialogFilter> savedFilters = new ArrayList<>();
    /** The folder ids in the order last saved. */
    public final ArrayList<Integer> savedFiltersOrder = new ArrayList<>();

    private MessagesStorage(int account) {
        currentAccount = account;
    }

    public static synchronized MessagesStorage getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new MessagesStorage(account);
        }
        return instances[account];
    }

    public void saveDialogFilter(MessagesController.DialogFilter filter, boolean atBegin, boolean peers) {
        savedFilters.remove(filter);
        savedFilters.add(atBegin ? 0 : savedFilters.size(), filter);
    }

    public void saveDialogFiltersOrder() {
        savedFiltersOrder.clear();
        for (MessagesController.DialogFilter filter : MessagesController.getInstance(currentAccount).dialogFilters) {
            savedFiltersOrder.add(filter.id);
        }
    }

    /** A forum topic of a chat. */
    public static class TopicKey {
        public long dialogId;
        public long topicId;
    }

    /** The users and chats last put in, as the local database keeps them. */
    public final ArrayList<org.telegram.tgnet.TLRPC.User> users = new ArrayList<>();
    public final ArrayList<org.telegram.tgnet.TLRPC.Chat> chats = new ArrayList<>();

    public void putUsersAndChats(ArrayList<org.telegram.tgnet.TLRPC.User> users, ArrayList<org.telegram.tgnet.TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        if (users != null) {
            this.users.addAll(users);
        }
        if (chats != null) {
            this.chats.addAll(chats);
        }
    }
}
