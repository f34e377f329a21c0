// Stand-in for the host's SendMessagesHelper: a photo sent to a dialog becomes a new outgoing
// message of that dialog in MessagesStorage, its file in attachPath.
package org.telegram.messenger;

import android.net.Uri;

import java.util.ArrayList;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

public class SendMessagesHelper {

    public static void prepareSendingPhoto(AccountInstance accountInstance, String imageFilePath, Uri imageUri, long dialogId,
                                           MessageObject replyToMsg, MessageObject replyToTopMsg, Object storyItem, Object quote,
                                           ArrayList<TLRPC.MessageEntity> entities, ArrayList<?> stickers, Object inputContent, int ttl,
                                           MessageObject editingMessageObject, boolean notify, int scheduleDate, int mode,
                                           String quickReplyShortcut, int quickReplyShortcutId) {
        int account = accountInstance.getCurrentAccount();
        MessagesStorage storage = MessagesStorage.getInstance(account);
        TLRPC.Message message = new TLRPC.Message();
        for (TLRPC.Message other : storage.messages) {
            message.id = Math.max(message.id, other.id);
        }
        message.id++;
        message.dialog_id = dialogId;
        message.date = ConnectionsManager.getInstance(account).getCurrentTime();
        message.message = "";
        message.attachPath = imageFilePath;
        if (entities != null) {
            message.entities = entities;
        }
        storage.messages.add(message);
    }

    /** A picture chosen to send: its file, or its content uri. */
    public static class SendingMediaInfo {
        public String path;
        public Uri uri;
    }
}
