// Stand-in for the host's logger: writes to the Android log.
package org.telegram.messenger;

import android.util.Log;

public class FileLog {

    public static void e(Throwable e) {
        // Always logs here; the host's logger returns early unless logging is enabled.
        Log.e("FileLog", "error", e);
    }

    public static void e(String message) {
        Log.e("FileLog", message);
    }

    public static void d(String message) {
        Log.d("FileLog", message);
    }
}
