// Stand-in for the host's location picker. There is no map here: the place the user picks is
// handed in with selectLocation, which tells the delegate and closes the screen, as the host does.
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public class LocationActivity extends BaseFragment {

    public interface LocationActivityDelegate {
        void didSelectLocation(TLRPC.MessageMedia location, int live, boolean notify, int scheduleDate);
    }

    private LocationActivityDelegate delegate;

    public LocationActivity(int type) {
    }

    public void setDelegate(LocationActivityDelegate delegate) {
        this.delegate = delegate;
    }

    public void selectLocation(TLRPC.MessageMedia location) {
        if (delegate != null) {
            delegate.didSelectLocation(location, 0, true, 0);
        }
        finishFragment();
    }
}
