// Stand-in for the host's StoriesController: the stories of each peer that were put in.
package org.telegram.ui.Stories;

import java.util.HashMap;

import org.telegram.tgnet.TLRPC;

public class StoriesController {

    private final HashMap<Long, TLRPC.PeerStories> stories = new HashMap<>();

    public void putStories(long dialogId, TLRPC.PeerStories peerStories) {
        stories.put(dialogId, peerStories);
    }

    public TLRPC.PeerStories getStories(long dialogId) {
        return stories.get(dialogId);
    }
}
