/*
 * A frame layout base class that fixes the account its section will use and gives subclasses an
 * empty teardown hook to override.
 */
package plus.marketplace.component;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.messenger.UserConfig;

/**
 * Base of the marketplace sections that load their own data. The screen calls onDestroy when it
 * goes away, so a section can remove the observers it added.
 */
public class MarketSuperLayout extends FrameLayout {

    /**
     * Read once when the view is built, so a later account switch does not change it.
     */
    protected int currentAccount = UserConfig.selectedAccount;

    public MarketSuperLayout(Context context) {
        super(context);
    }

    public void onDestroy() {
    }
}
