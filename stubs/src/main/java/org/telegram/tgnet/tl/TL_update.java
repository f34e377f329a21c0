// Stand-in for the host's TL update classes: only the types and fields called.
package org.telegram.tgnet.tl;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public class TL_update {

    public static class TL_updatePeerLocated extends TLRPC.Update {
        public ArrayList<TLRPC.PeerLocated> peers = new ArrayList<>();
    }
}
