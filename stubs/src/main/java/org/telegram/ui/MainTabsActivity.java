// Stand-in for the host's MainTabsActivity: only what a screen implements to live in a main tab.
package org.telegram.ui;

import android.view.MotionEvent;

public class MainTabsActivity {

    public interface TabFragmentDelegate {
        void onParentScrollToTop();

        boolean canParentTabsSlide(MotionEvent ev, boolean forward);
    }
}
