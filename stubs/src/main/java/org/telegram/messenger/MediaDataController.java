// Stand-in for the host's MediaDataController: the available reactions that a run or test puts in.
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.telegram.tgnet.TLRPC;

public class MediaDataController {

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
}
