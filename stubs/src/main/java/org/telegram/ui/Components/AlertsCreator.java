// Stand-in for the host's AlertsCreator: the simple toast.
package org.telegram.ui.Components;

import android.widget.Toast;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.ActionBar.BaseFragment;

public class AlertsCreator {

    /** Shows the text as a toast and gives the toast back. */
    public static Toast showSimpleToast(BaseFragment baseFragment, String text) {
        if (text == null) {
            return null;
        }
        Toast toast = Toast.makeText(baseFragment != null && baseFragment.getParentActivity() != null ? baseFragment.getParentActivity() : ApplicationLoader.applicationContext, text, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }
}
