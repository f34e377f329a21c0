// Stand-in for the host's MessagesStorage (the local database): keeps the folders it is asked to
// save and the folder order, per account.
package org.telegram.messenger;

import java.util.ArrayList;
import org.telegram.tgnet.TLRPC;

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
        // The folder is stored in memory only and peers is ignored, whereas the host class writes
        // the folder and its chats to the database.
        savedFilters.remove(filter);
        savedFilters.add(atBegin ? 0 : savedFilters.size(), filter);
    }

    public void saveDialogFiltersOrder() {
        savedFiltersOrder.clear();
        for (MessagesController.DialogFilter filter : MessagesController.getInstance(currentAccount).dialogFilters) {
            savedFiltersOrder.add(filter.id);
        }
    }

    public final ArrayList<TLRPC.User> users = new ArrayList<>();
    public final ArrayList<TLRPC.Chat> chats = new ArrayList<>();
    public final ArrayList<TLRPC.UserFull> userFulls = new ArrayList<>();
    public final ArrayList<TLRPC.Message> messages = new ArrayList<>();

    public void putUsersAndChats(ArrayList<TLRPC.User> newUsers, ArrayList<TLRPC.Chat> newChats, boolean withTransaction, boolean useQueue) {
        if (newUsers != null) {
            for (TLRPC.User user : newUsers) {
                // Entries are kept in memory, replacing any with the same id, and the transaction
                // and queue flags are ignored, where the host class writes to its database.
                users.removeIf(u -> u.id == user.id);
                users.add(user);
            }
        }
        if (newChats != null) {
            for (TLRPC.Chat chat : newChats) {
                chats.removeIf(c -> c.id == chat.id);
                chats.add(chat);
            }
        }
    }

    /** The people the server finds near the user (contacts.getLocated). */
    public final ArrayList<TLRPC.TL_peerLocated> peersNearby = new ArrayList<>();

    /** A forum topic of a chat. */
    public static class TopicKey {
        public long dialogId;
        public long topicId;
    }
}
