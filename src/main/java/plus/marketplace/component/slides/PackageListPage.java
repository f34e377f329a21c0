/*
 * An empty FrameLayout page; onPackagesSelected is a hook that does nothing until a subclass
 * overrides it.
 */
package plus.marketplace.component.slides;

import android.content.Context;
import android.widget.FrameLayout;

/** The wizard's boost package page; the wizard never shows it (it has no packages to offer). */
public class PackageListPage extends FrameLayout {

    public PackageListPage(Context context) {
        super(context);
    }

    /** The package the user picked. */
    protected void onPackagesSelected(Integer packageId) {
    }
}
