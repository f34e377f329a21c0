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

    /** An alert with the text and an OK button, shown on the screen. */
    public static android.app.Dialog showSimpleAlert(BaseFragment baseFragment, String text) {
        if (text == null || baseFragment == null || baseFragment.getParentActivity() == null) {
            return null;
        }
        return createSimpleAlert(baseFragment.getParentActivity(), null, text).create();
    }

    public static org.telegram.ui.ActionBar.AlertDialog.Builder createSimpleAlert(android.content.Context context, String title, String text) {
        org.telegram.ui.ActionBar.AlertDialog.Builder builder = new org.telegram.ui.ActionBar.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.OK), null);
        return builder;
    }
}
