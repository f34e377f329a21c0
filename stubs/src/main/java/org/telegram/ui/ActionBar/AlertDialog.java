// Stand-in for the host's AlertDialog: the platform dialog with the builder calls used.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        private android.app.AlertDialog dialog;

        public android.app.AlertDialog create() {
            return dialog = builder.create();
        }

        /** Dismisses the dialog that create() made. */
        public Runnable getDismissRunnable() {
            return () -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            };
        }

        public android.app.AlertDialog show() {
            return builder.show();
        }
    }
}
