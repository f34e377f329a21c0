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
        // The host prepares and uploads the photo in the background before sending it. This stub
        // instead adds a message at once, with the next free id, the path in attachPath and no
        // media. imageUri, the reply, ttl, schedule and editing arguments are ignored.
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

    private static final SendMessagesHelper[] instances = new SendMessagesHelper[UserConfig.MAX_ACCOUNT_COUNT];
    private int currentAccount;

    public static synchronized SendMessagesHelper getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new SendMessagesHelper();
            instances[account].currentAccount = account;
        }
        return instances[account];
    }

    /** A text message to send: its text and the dialog it goes to. */
    public static class SendMessageParams {
        public String message;
        public long peer;

        public static SendMessageParams of(String message, long peer) {
            SendMessageParams params = new SendMessageParams();
            params.message = message;
            params.peer = peer;
            return params;
        }
    }

    /** The text becomes a new outgoing message of the dialog in MessagesStorage. */
    public void sendMessage(SendMessageParams params) {
        MessagesStorage storage = MessagesStorage.getInstance(currentAccount);
        TLRPC.Message message = new TLRPC.Message();
        for (TLRPC.Message other : storage.messages) {
            message.id = Math.max(message.id, other.id);
        }
        message.id++;
        message.dialog_id = params.peer;
        message.date = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        message.message = params.message;
        storage.messages.add(message);
    }

    /** A picture chosen to send: its file, or its content uri. */
    public static class SendingMediaInfo {
        public String path;
        public Uri uri;
    }
}
