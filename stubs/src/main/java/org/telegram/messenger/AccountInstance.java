// Stand-in for the host's AccountInstance: one account's number.
package org.telegram.messenger;

/**
 * Caches one per account, without the host's controller getters.
 */
public class AccountInstance {

    private static final AccountInstance[] instances = new AccountInstance[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private AccountInstance(int account) {
        currentAccount = account;
    }

    public static synchronized AccountInstance getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new AccountInstance(account);
        }
        return instances[account];
    }

    public int getCurrentAccount() {
        return currentAccount;
    }
}
