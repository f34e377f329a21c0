// Stand-in for the host's UserObject: the names of a user as the screens show them.
package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

public class UserObject {

    public static String getPublicUsername(TLRPC.User user) {
        return user == null || TextUtils.isEmpty(user.username) ? null : user.username;
    }

    /** First and last name; the username when both are empty. */
    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        String name = ((user.first_name != null ? user.first_name : "") + " " + (user.last_name != null ? user.last_name : "")).trim();
        return name.isEmpty() && user.username != null ? user.username : name;
    }

    public static String getFirstName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        return !TextUtils.isEmpty(user.first_name) ? user.first_name : user.last_name != null ? user.last_name : "";
    }
}
