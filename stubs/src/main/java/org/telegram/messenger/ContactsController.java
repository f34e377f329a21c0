// Stand-in for the host's ContactsController: loading the contacts ends with contactsDidLoad.
package org.telegram.messenger;

public class ContactsController {

    private static final ContactsController[] instances = new ContactsController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    private ContactsController(int account) {
        currentAccount = account;
    }

    public static synchronized ContactsController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new ContactsController(account);
        }
        return instances[account];
    }

    public void loadContacts(boolean fromCache, long hash) {
        // Loads nothing and posts contactsDidLoad at once on the calling thread; the host loads
        // the contacts first and posts later.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoad);
    }

    public static String formatName(String firstName, String lastName) {
        String first = firstName != null ? firstName.trim() : "";
        String last = lastName != null ? lastName.trim() : "";
        return (first + " " + last).trim();
    }

    public static String formatName(org.telegram.tgnet.TLRPC.User user) {
        return user == null ? "" : formatName(user.first_name, user.last_name);
    }
}
