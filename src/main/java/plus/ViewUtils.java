/*
 * Sets the same pixel padding on all four sides of a view.
 */
package plus;

import android.view.View;

public class ViewUtils {

    /** The same padding, in pixels, on every side. */
    public static void applyPadding(int padding, View view) {
        view.setPadding(padding, padding, padding, padding);
    }
}
