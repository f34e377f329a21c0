// Stand-in for the host's DownloadController: whether media may download by itself (the user's
// auto-download setting, on by default).
package org.telegram.messenger;

public class DownloadController {

    private static final DownloadController[] instances = new DownloadController[UserConfig.MAX_ACCOUNT_COUNT];

    public boolean autoDownloadEnabled = true;

    public static synchronized DownloadController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new DownloadController();
        }
        return instances[account];
    }

    public boolean canDownloadMedia(MessageObject messageObject) {
        // Only the switch and the presence of media count; the host also weighs network type, file
        // size and media kind.
        return autoDownloadEnabled && messageObject != null && messageObject.messageOwner.media != null;
    }
}
