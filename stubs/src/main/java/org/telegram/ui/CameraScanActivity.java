// Stand-in for the host's QR scanner sheet. There is no camera here: the scanner keeps its
// delegate, and what it "sees" is handed to it with scan(text), as the host does with a code found.
package org.telegram.ui;

import org.telegram.ui.ActionBar.BaseFragment;

public class CameraScanActivity {

    public interface CameraScanActivityDelegate {
        default boolean processQr(String text, Runnable onLoadEnd) {
            return false;
        }

        default void didFindQr(String text) {
        }
    }

    private static CameraScanActivityDelegate openDelegate;

    /**
     * Only the delegate is kept for scan. The fragment, gallery and type are ignored, and no sheet
     * is shown as in the host.
     */
    public static void showAsSheet(BaseFragment fragment, boolean gallery, int type, CameraScanActivityDelegate delegate) {
        openDelegate = delegate;
    }

    /** A code seen by the open scanner: processQr may take it, else didFindQr gets it and the sheet closes. */
    public static void scan(String text) {
        CameraScanActivityDelegate delegate = openDelegate;
        if (delegate != null && !delegate.processQr(text, () -> {
        })) {
            openDelegate = null;
            delegate.didFindQr(text);
        }
    }
}
