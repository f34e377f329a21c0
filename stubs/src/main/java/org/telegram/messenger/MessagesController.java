// Stand-in for the host's MessagesController: one per account, keeping what it is given.
package org.telegram.messenger;

import android.util.SparseArray;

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

    public TLRPC.User getUser(Long id) {
        return id == null ? null : users.get(id);
    }

    public static final int DIALOG_FILTER_FLAG_CONTACTS = 0x00000001;
    public static final int DIALOG_FILTER_FLAG_NON_CONTACTS = 0x00000002;
    public static final int DIALOG_FILTER_FLAG_GROUPS = 0x00000004;
    public static final int DIALOG_FILTER_FLAG_CHANNELS = 0x00000008;
    public static final int DIALOG_FILTER_FLAG_BOTS = 0x00000010;
    public static final int DIALOG_FILTER_FLAG_EXCLUDE_READ = 0x00000040;
    public static final int DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED = 0x00000080;
    public static final int DIALOG_FILTER_FLAG_ALL_CHATS = DIALOG_FILTER_FLAG_CONTACTS | DIALOG_FILTER_FLAG_NON_CONTACTS | DIALOG_FILTER_FLAG_GROUPS | DIALOG_FILTER_FLAG_CHANNELS | DIALOG_FILTER_FLAG_BOTS;

    /** A chat folder. */
    public static class DialogFilter {
        public int id;
        public String name;
        public String emoticon;
        public int flags;
        public int color;
        public int unreadCount;
        public int pendingUnreadCount;
    }

    public final ArrayList<DialogFilter> dialogFilters = new ArrayList<>();
    public final SparseArray<DialogFilter> dialogFiltersById = new SparseArray<>();

    public void addFilter(DialogFilter filter, boolean atBegin) {
        if (atBegin) {
            dialogFilters.add(0, filter);
        } else {
            dialogFilters.add(filter);
        }
        dialogFiltersById.put(filter.id, filter);
    }

    /** The bots that the server's list of popular mini apps holds, in its order: a run or test puts them in. */
    public final ArrayList<TLRPC.User> popularAppBots = new ArrayList<>();
    /** The bots whose mini app was opened, in order (the host shows the app in a web view). */
    public final ArrayList<TLRPC.User> openedApps = new ArrayList<>();

    public void openApp(TLRPC.User bot, int classGuid) {
        openedApps.add(bot);
    }

    /** The chats a run or test put in, by id. */
    public final java.util.concurrent.ConcurrentHashMap<Long, TLRPC.Chat> chats = new java.util.concurrent.ConcurrentHashMap<>();
    /** The dialogs of the channels the user created. */
    public final ArrayList<TLRPC.Dialog> dialogsCreator = new ArrayList<>();

    public TLRPC.Chat getChat(Long id) {
        return id == null ? null : chats.get(id);
    }

    public void putUsers(ArrayList<TLRPC.User> list, boolean fromCache) {
        for (TLRPC.User user : list) {
            users.put(user.id, user);
        }
    }

    public void putChats(ArrayList<TLRPC.Chat> list, boolean fromCache) {
        for (TLRPC.Chat chat : list) {
            chats.put(chat.id, chat);
        }
    }

    /** The user or chat of that username, among those kept, or null. */
    public org.telegram.tgnet.TLObject getUserOrChat(String username) {
        for (TLRPC.User user : users.values()) {
            if (username != null && username.equalsIgnoreCase(user.username)) {
                return user;
            }
        }
        for (TLRPC.Chat chat : chats.values()) {
            if (username != null && username.equalsIgnoreCase(chat.username)) {
                return chat;
            }
        }
        return null;
    }

    public TLRPC.InputUser getInputUser(TLRPC.User user) {
        TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = user.id;
        return inputUser;
    }

    public TLRPC.InputPeer getInputPeer(long id) {
        TLRPC.TL_inputPeerUser peer = new TLRPC.TL_inputPeerUser();
        peer.user_id = id;
        return peer;
    }

    public static android.content.SharedPreferences getGlobalMainSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", android.content.Context.MODE_PRIVATE);
    }
}
