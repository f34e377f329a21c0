// Stand-in for the host's MediaDataController: the messages here carry no text entities, so there
// are no style runs to add.
package org.telegram.messenger;

import android.text.Spannable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.telegram.tgnet.TLRPC;

public class MediaDataController {

    public static void addTextStyleRuns(MessageObject msg, Spannable text, int allowedFlags) {
    }

    private static final MediaDataController[] instances = new MediaDataController[UserConfig.MAX_ACCOUNT_COUNT];

    public final ArrayList<TLRPC.TL_availableReaction> reactionsList = new ArrayList<>();

    public static synchronized MediaDataController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new MediaDataController();
        }
        return instances[account];
    }

    public List<TLRPC.TL_availableReaction> getReactionsList() {
        return reactionsList;
    }

    public HashMap<String, TLRPC.TL_availableReaction> getReactionsMap() {
        HashMap<String, TLRPC.TL_availableReaction> map = new HashMap<>();
        for (TLRPC.TL_availableReaction reaction : reactionsList) {
            map.put(reaction.reaction, reaction);
        }
        return map;
    }

    /** The sticker sets a run or test put in, by name. */
    public final java.util.HashMap<String, org.telegram.tgnet.TLRPC.messages_StickerSet> stickerSets = new java.util.HashMap<>();

    public org.telegram.tgnet.TLRPC.messages_StickerSet getStickerSetByName(String name) {
        return name == null ? null : stickerSets.get(name);
    }

    public org.telegram.tgnet.TLRPC.messages_StickerSet getStickerSetByEmojiOrName(String name) {
        // An emoji is looked up as a set name here, unlike the host class, which searches its sets
        // by emoji.
        return getStickerSetByName(name);
    }

    /** The set is loaded from the servers in the host; here none answer, so nothing arrives. */
    public void loadStickersByEmojiOrName(String name, boolean isEmoji, boolean cache) {
    }
}
