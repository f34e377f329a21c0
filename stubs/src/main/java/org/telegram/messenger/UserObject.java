// Stand-in for the host's UserObject: a user's names and whether they have a photo.
package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

public class UserObject {

    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            // A null user gives an empty string here, where the host gives its localized
            // hidden-name text.
            return "";
        }
        String name = ((user.first_name == null ? "" : user.first_name) + " " + (user.last_name == null ? "" : user.last_name)).trim();
        return TextUtils.isEmpty(name) ? (user.username == null ? "" : user.username) : name;
    }

    public static String getFirstName(TLRPC.User user) {
        return user == null || TextUtils.isEmpty(user.first_name) ? getUserName(user) : user.first_name;
    }

    public static boolean hasPhoto(TLRPC.User user) {
        return user != null && user.photo != null;
    }

    public static String getPublicUsername(TLRPC.User user) {
        return user == null || TextUtils.isEmpty(user.username) ? null : user.username;
    }

    public static boolean isUserSelf(TLRPC.User user) {
        return user != null && (user.self || user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
    }

    public static String getFirstName(TLRPC.User user, boolean allowShort) {
        return getFirstName(user);
    }
}
