// Stand-in for the host's ContactsController: the name format only.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class ContactsController {

    public static String formatName(String firstName, String lastName) {
        String first = firstName != null ? firstName.trim() : "";
        String last = lastName != null ? lastName.trim() : "";
        return (first + " " + last).trim();
    }

    public static String formatName(TLRPC.User user) {
        return user == null ? "" : formatName(user.first_name, user.last_name);
    }
}
