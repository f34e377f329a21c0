// Stand-in for the host's ChatObject: the admin check only.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class ChatObject {

    public static boolean hasAdminRights(TLRPC.Chat chat) {
        // Any admin_rights object counts here; the host also needs some of its flags set.
        return chat != null && (chat.creator || chat.admin_rights != null);
    }
}
