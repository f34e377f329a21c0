// Stand-in for the host's premium preview screen: only its feature record and the preview report.
package org.telegram.ui;

import org.telegram.ui.ActionBar.BaseFragment;

public class PremiumPreviewFragment extends BaseFragment {

    public static class PremiumFeatureData {
        public final int type;
        public final int icon;
        public final String title;
        public final String description;

        public PremiumFeatureData(int type, int icon, String title, String description) {
            this.type = type;
            this.icon = icon;
            this.title = title;
            this.description = description;
        }
    }

    /** The host reports the shown feature to its servers; this stand-in sends nothing. */
    public static void sentShowFeaturePreview(int currentAccount, int type) {
    }
}
