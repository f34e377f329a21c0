// Stand-in for the host's MessagesController: one per account, keeping what it is given.
package org.telegram.messenger;

import android.util.SparseArray;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;
import java.util.HashMap;
import org.telegram.tgnet.TLObject;
import org.telegram.ui.Stories.StoriesController;
import plus.database.DataStorage;
import plus.database.TableModels;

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
        // A new list is built on each call, so adding to it leaves allDialogs unchanged, unlike
        // the host class, which returns the list it keeps for the folder.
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
    private final HashMap<Long, TLRPC.Chat> chats = new HashMap<>();
    private final HashMap<Long, TLRPC.UserFull> fullUsers = new HashMap<>();
    private final StoriesController storiesController = new StoriesController();

    public TLRPC.Chat getChat(Long id) {
        return chats.get(id);
    }

    public TLRPC.UserFull getUserFull(long id) {
        return fullUsers.get(id);
    }

    public void putUsers(ArrayList<TLRPC.User> list, boolean fromCache) {
        if (list != null) {
            for (TLRPC.User user : list) {
                users.put(user.id, user);
            }
        }
    }

    public void putChats(ArrayList<TLRPC.Chat> list, boolean fromCache) {
        if (list != null) {
            for (TLRPC.Chat chat : list) {
                chats.put(chat.id, chat);
            }
        }
    }

    public void putUserFull(TLRPC.UserFull userFull) {
        fullUsers.put(userFull.id, userFull);
    }

    /** The known user or chat with this username. */
    public TLObject getUserOrChat(String username) {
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

    /** Fetches the full user from the host's storage and takes in its stories. */
    public void loadFullUser(TLRPC.User user, int classGuid, boolean force) {
        // Only the stub storage's userFulls list is read, and force and classGuid are ignored,
        // whereas the host class asks the server for the full user.
        for (TLRPC.UserFull userFull : MessagesStorage.getInstance(currentAccount).userFulls) {
            if (user != null && userFull.id == user.id) {
                putUserFull(userFull);
                if (userFull.stories != null) {
                    storiesController.putStories(userFull.id, userFull.stories);
                }
            }
        }
    }

    public StoriesController getStoriesController() {
        return storiesController;
    }

    public TLRPC.InputPeer getInputPeer(long dialogId) {
        // Every negative id becomes a channel peer with no access hash, unlike the host class,
        // which gives basic groups a chat peer and fills access hashes from the known users and
        // chats.
        if (dialogId < 0) {
            TLRPC.TL_inputPeerChannel peer = new TLRPC.TL_inputPeerChannel();
            peer.channel_id = -dialogId;
            return peer;
        }
        TLRPC.TL_inputPeerUser peer = new TLRPC.TL_inputPeerUser();
        peer.user_id = dialogId;
        return peer;
    }

    /** Reads the dialog up to maxPositiveId; its unread count becomes the stored messages above that. */
    public void markDialogAsRead(long dialogId, int maxPositiveId, int maxNegativeId, int maxDate, boolean popup, int threadId, int countDiff, boolean readNow, int scheduledCount) {
        for (TLRPC.Dialog dialog : allDialogs) {
            if (dialog.id != dialogId) {
                continue;
            }
            dialog.read_inbox_max_id = Math.max(dialog.read_inbox_max_id, maxPositiveId);
            int unread = 0;
            for (TLRPC.Message message : MessagesStorage.getInstance(currentAccount).messages) {
                if (new MessageObject(currentAccount, message, false, false).getDialogId() == dialogId && message.id > dialog.read_inbox_max_id) {
                    unread++;
                }
            }
            dialog.unread_count = unread;
        }
    }

    /**
     * Applies server updates. A user's new profile photo also becomes a row of the app's feed
     * table (the hook that the app adds to the host), which the status viewer reads.
     */
    public boolean processUpdateArray(ArrayList<TLRPC.Update> updates, ArrayList<TLRPC.User> usersArr, ArrayList<TLRPC.Chat> chatsArr, boolean fromGetDifference, int date) {
        putUsers(usersArr, false);
        putChats(chatsArr, false);
        // Only user photo and peer-located updates are handled here, and all other kinds are
        // dropped, whereas the host class applies them all.
        for (TLRPC.Update update : updates) {
            if (update instanceof TLRPC.TL_updateUserPhoto) {
                TLRPC.TL_updateUserPhoto photoUpdate = (TLRPC.TL_updateUserPhoto) update;
                TLRPC.User user = getUser(photoUpdate.user_id);
                if (user != null) {
                    user.photo = photoUpdate.photo;
                }
                if (photoUpdate.photo != null) {
                    TableModels.Feed feed = new TableModels.Feed();
                    feed.user_id = photoUpdate.user_id;
                    feed.date = photoUpdate.date;
                    DataStorage storage = DataStorage.getInstance(currentAccount);
                    storage.getStorageQueue().postRunnable(() -> storage.getDatabase().feedDao().insert(feed));
                }
            } else if (update instanceof org.telegram.tgnet.tl.TL_update.TL_updatePeerLocated) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.newPeopleNearbyAvailable, update);
            }
        }
        return true;
    }

    /** The dialogs whose notifications are muted. */
    public final java.util.HashSet<Long> mutedDialogs = new java.util.HashSet<>();

    public interface MessagesLoadedCallback {
        void onMessagesLoaded(boolean fromCache);

        void onError();
    }

    public boolean putUser(TLRPC.User user, boolean fromCache) {
        if (user == null) {
            return false;
        }
        users.put(user.id, user);
        return true;
    }

    public java.util.concurrent.ConcurrentHashMap<Long, TLRPC.User> getUsers() {
        return users;
    }

    public boolean isDialogMuted(long dialogId, long topicId) {
        // The topicId is ignored and only mutedDialogs counts, unlike the host class, which reads
        // the dialog's and topic's notification settings.
        return mutedDialogs.contains(dialogId);
    }

    /** No messages are kept here: the callback hears that the (empty) history is loaded. */
    public void ensureMessagesLoaded(long dialogId, int messageId, MessagesLoadedCallback callback) {
        if (callback != null) {
            callback.onMessagesLoaded(false);
        }
    }

    public void processUpdates(TLRPC.Updates updates, boolean fromQueue) {
        // Every Updates object is passed on as its lists with date 0, while the host class also
        // handles the short forms and checks sequence before applying.
        processUpdateArray(updates.updates, updates.users, updates.chats, false, 0);
    }
    /** The dialogs of the channels the user created. */
    public final ArrayList<TLRPC.Dialog> dialogsCreator = new ArrayList<>();

    public TLRPC.InputUser getInputUser(TLRPC.User user) {
        // The stub fills no access hash and never gives inputUserSelf, unlike the host class,
        // which does both for the current user.
        TLRPC.TL_inputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = user.id;
        return inputUser;
    }

    public static android.content.SharedPreferences getGlobalMainSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", android.content.Context.MODE_PRIVATE);
    }

    /** The profile or chat of the username, opened by the host; the names asked for, in order. */

    public final ArrayList<String> openedUsernames = new ArrayList<>();

    public void openByUserName(String username, org.telegram.ui.ActionBar.BaseFragment fragment, int type) {
        openByUserName(username, fragment, type, null);
    }

    public void openByUserName(String username, org.telegram.ui.ActionBar.BaseFragment fragment, int type, org.telegram.messenger.browser.Browser.Progress progress) {
        openedUsernames.add(username);
    }
}
