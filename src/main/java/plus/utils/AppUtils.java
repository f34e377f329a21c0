package plus.utils;

import org.telegram.messenger.R;

public class AppUtils {

    /**
     * The drawer's icons in menu order: new group, new secret chat, new channel, contacts, calls,
     * saved messages.
     */
    public static int[] getDrawerIconPack() {
        return new int[]{R.drawable.msg_groups, R.drawable.msg_secret, R.drawable.msg_channel, R.drawable.msg_contacts, R.drawable.msg_calls, R.drawable.msg_saved};
    }
}
