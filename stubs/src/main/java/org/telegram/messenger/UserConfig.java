// Stand-in for the host's per-account UserConfig: keeps what a run or test sets.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class UserConfig {

    public static final int MAX_ACCOUNT_COUNT = 4;
    public static int selectedAccount;

    private static final UserConfig[] instances = new UserConfig[MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    private TLRPC.User currentUser;

    private UserConfig(int account) {
        currentAccount = account;
    }

    public static synchronized UserConfig getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new UserConfig(account);
        }
        return instances[account];
    }

    public TLRPC.User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(TLRPC.User user) {
        // The host also sets clientUserId from the user here, but this stub leaves that field
        // untouched.
        currentUser = user;
    }

    public long getClientUserId() {
        return currentUser != null ? currentUser.id : 0;
    }

    public boolean isClientActivated() {
        return currentUser != null;
    }

    public boolean isPremium() {
        return currentUser != null && currentUser.premium;
    }

    /** Until when (server time, seconds) the user is shown to people nearby; 0: not shown. */
    public int sharingMyLocationUntil;

    /** Nothing is written to disk here: the values stay in memory. */
    public void saveConfig(boolean withFile) {
    }

    /** The signed-in user's id, as getClientUserId gives it. */
    public long clientUserId;

    public String getClientPhone() {
        return currentUser != null ? currentUser.phone : null;
    }
}
