// Stand-in for the host's UserObject: names and the self check of a user.
package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

public class UserObject {

    public static boolean isUserSelf(TLRPC.User user) {
        return user != null && (user.self || user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
    }

    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        String name = ContactsController.formatName(user.first_name, user.last_name);
        return name.length() != 0 || TextUtils.isEmpty(user.phone) ? name : "+" + user.phone;
    }

    public static String getFirstName(TLRPC.User user, boolean allowShort) {
        if (user == null) {
            return "";
        }
        String name = !TextUtils.isEmpty(user.first_name) ? user.first_name : user.last_name;
        return name != null ? name : "";
    }
}
