// Stand-in for the host's MessagesStorage: per account, the users, chats, full users and messages
// that the host holds, as a run's data file or a test puts them in. The stand-in server
// (ConnectionsManager) and MessagesController answer from them.
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public class MessagesStorage {

    private static final MessagesStorage[] instances = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    public final ArrayList<TLRPC.User> users = new ArrayList<>();
    public final ArrayList<TLRPC.Chat> chats = new ArrayList<>();
    public final ArrayList<TLRPC.UserFull> userFulls = new ArrayList<>();
    public final ArrayList<TLRPC.Message> messages = new ArrayList<>();

    public static synchronized MessagesStorage getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new MessagesStorage();
        }
        return instances[account];
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> newUsers, ArrayList<TLRPC.Chat> newChats, boolean withTransaction, boolean useQueue) {
        if (newUsers != null) {
            for (TLRPC.User user : newUsers) {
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
}
