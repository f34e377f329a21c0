/*
 * Reads the selected account's MessagesController at call time, so switching accounts changes the
 * answer.
 */
package plus.utils;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;

public class ChatUtils {

    /** True when the current account has dialogs in the archive folder (folder 1). */
    public static boolean hasArchivedChats() {
        return !MessagesController.getInstance(UserConfig.selectedAccount).getDialogs(1).isEmpty();
    }
}
