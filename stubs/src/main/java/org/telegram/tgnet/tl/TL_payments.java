// Stand-in for the host's TL_payments schema classes: only the types named.
package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;

public class TL_payments {

    /** A bot's affiliate program. */
    public static class starRefProgram extends TLObject {
        /**
         * Only bot_id here; the host's class has further fields and its own serialization.
         */
        public long bot_id;
    }

    /** A chat's link to a bot's affiliate program. */
    public static class connectedBotStarRef extends TLObject {
        public String url;
        public long bot_id;
    }
}
