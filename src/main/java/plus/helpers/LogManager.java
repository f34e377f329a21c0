/*
 * Forwards debug messages to FileLog.d and throwables to FileLog.e unchanged.
 */
package plus.helpers;

import org.telegram.messenger.FileLog;

/**
 * The app's debug log, written through the host's log.
 */
public class LogManager {

    public static void d(String message) {
        FileLog.d(message);
    }

    public static void e(Throwable e) {
        FileLog.e(e);
    }
}
