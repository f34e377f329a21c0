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

    /** An alert with the text and an OK button, for the caller to show. */
    public static org.telegram.ui.ActionBar.AlertDialog showSimpleAlert(BaseFragment baseFragment, String text) {
        // Unlike the host's alert, which the fragment shows, this one is only built and returned;
        // its button reads a fixed "OK" instead of a localized string.
        if (text == null || baseFragment == null || baseFragment.getParentActivity() == null) {
            return null;
        }
        org.telegram.ui.ActionBar.AlertDialog.Builder builder = new org.telegram.ui.ActionBar.AlertDialog.Builder(baseFragment.getParentActivity());
        builder.setMessage(text);
        builder.setPositiveButton("OK", null);
        return builder.create();
    }

    public static org.telegram.ui.ActionBar.AlertDialog.Builder createSimpleAlert(android.content.Context context, String title, String text) {
        org.telegram.ui.ActionBar.AlertDialog.Builder builder = new org.telegram.ui.ActionBar.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);
        return builder;
    }

    /** An alert with the text and an OK button. */
    public static android.app.Dialog createSimpleAlert(android.content.Context context, String text) {
        return new android.app.AlertDialog.Builder(context).setMessage(text).setPositiveButton(org.telegram.messenger.LocaleController.getString("OK", org.telegram.messenger.R.string.OK), null).create();
    }

    public static android.app.Dialog showSimpleAlert(BaseFragment baseFragment, String title, String text) {
        if (baseFragment == null || baseFragment.getParentActivity() == null) {
            return null;
        }
        android.app.Dialog dialog = new android.app.AlertDialog.Builder(baseFragment.getParentActivity()).setTitle(title).setMessage(text).setPositiveButton(org.telegram.messenger.LocaleController.getString("OK", org.telegram.messenger.R.string.OK), null).create();
        baseFragment.showDialog(dialog);
        return dialog;
    }
}
