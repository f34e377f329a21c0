/*
 * Holds only the plain data type for a mini app. Callers set its public fields directly before
 * handing it to a chip.
 */
package plus.ui;

import android.graphics.drawable.Drawable;

/** The mini apps a user can pin, each shown as a chip (plus.components.ShortCutCell). */
public class MiniAppsManageFragment {

    /** A mini app: its title, and its icon as a drawable or else as a resource id. */
    public static class MiniApp {
        public String title;
        public Drawable drawable;
        public int icon;
    }
}
