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

    public TLRPC.User getUser(Long id) {
        return id == null ? null : users.get(id);
    }
}
