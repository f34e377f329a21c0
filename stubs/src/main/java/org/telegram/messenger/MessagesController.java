// Stand-in for the host's MessagesController: one per account, keeping what it is given.
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public class MessagesController {

    private static final MessagesController[] instances = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    /** The dialogs a run or test put in; getDialogs picks those of one folder. */
    public final ArrayList<TLRPC.Dialog> allDialogs = new ArrayList<>();

    private MessagesController(int account) {
        currentAccount = account;
    }

    public static synchronized MessagesController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new MessagesController(account);
        }
        return instances[account];
    }

    public ArrayList<TLRPC.Dialog> getDialogs(int folderId) {
        ArrayList<TLRPC.Dialog> result = new ArrayList<>();
        for (TLRPC.Dialog dialog : allDialogs) {
            if (dialog.folder_id == folderId) {
                result.add(dialog);
            }
        }
        return result;
    }

    /** The users a run or test put in, by id. */
    public final java.util.concurrent.ConcurrentHashMap<Long, TLRPC.User> users = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.concurrent.ConcurrentHashMap<Long, TLRPC.Chat> chats = new java.util.concurrent.ConcurrentHashMap<>();
    /** The dialogs whose notifications are muted. */
    public final java.util.HashSet<Long> mutedDialogs = new java.util.HashSet<>();

    public interface MessagesLoadedCallback {
        void onMessagesLoaded(boolean fromCache);

        void onError();
    }

    public TLRPC.User getUser(Long id) {
        return id == null ? null : users.get(id);
    }

    public TLRPC.Chat getChat(Long id) {
        return id == null ? null : chats.get(id);
    }

    public boolean putUser(TLRPC.User user, boolean fromCache) {
        if (user == null) {
            return false;
        }
        users.put(user.id, user);
        return true;
    }

    public void putUsers(ArrayList<TLRPC.User> list, boolean fromCache) {
        for (TLRPC.User user : list) {
            putUser(user, fromCache);
        }
    }

    public void putChats(ArrayList<TLRPC.Chat> list, boolean fromCache) {
        for (TLRPC.Chat chat : list) {
            chats.put(chat.id, chat);
        }
    }

    public boolean isDialogMuted(long dialogId, long topicId) {
        return mutedDialogs.contains(dialogId);
    }

    /** No messages are kept here: the callback hears that the (empty) history is loaded. */
    public void ensureMessagesLoaded(long dialogId, int messageId, MessagesLoadedCallback callback) {
        if (callback != null) {
            callback.onMessagesLoaded(false);
        }
    }

    /** Keeps the users and chats of the updates and posts the people-nearby updates among them. */
    public void processUpdates(TLRPC.Updates updates, boolean fromQueue) {
        putUsers(updates.users, false);
        putChats(updates.chats, false);
        for (TLRPC.Update update : updates.updates) {
            if (update instanceof org.telegram.tgnet.tl.TL_update.TL_updatePeerLocated) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.newPeopleNearbyAvailable, update);
            }
        }
    }

    public java.util.concurrent.ConcurrentHashMap<Long, TLRPC.User> getUsers() {
        return users;
    }
}
