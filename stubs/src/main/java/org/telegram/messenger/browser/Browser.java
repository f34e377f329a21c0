// Stand-in for the host's Browser: records each URL it is asked to open and opens it with the
// system's VIEW intent.
package org.telegram.messenger.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Browser {

    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        openedUrls.add(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            org.telegram.messenger.FileLog.e(e);
        }
    }

    /** The URLs asked for, in order. */
    public static final java.util.List<String> openedUrls = new java.util.ArrayList<>();

    /** A link's loading progress, which the host shows on the tapped link. */
    public static class Progress {
        public void end() {
        }
    }
}
