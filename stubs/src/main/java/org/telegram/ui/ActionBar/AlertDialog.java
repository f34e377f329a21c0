// Stand-in for the host's AlertDialog: the platform dialog with the builder calls used; a top
// animation shows as a coloured header.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder(Context context, Theme.ResourcesProvider resourcesProvider) {
            // The resources provider is dropped, so the dialog keeps the platform theme rather
            // than the host's themed colours.
            this(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        /** The animation (not played here) on a header of the background colour, size in dp. */
        public Builder setTopAnimation(int resId, int size, boolean autoRepeat, int backgroundColor) {
            FrameLayout header = new FrameLayout(dialog.getContext());
            header.setBackgroundColor(backgroundColor);
            RLottieImageView imageView = new RLottieImageView(dialog.getContext());
            imageView.setAnimation(resId, size, size);
            header.addView(imageView, LayoutHelper.createFrame(size / 2, size / 2, android.view.Gravity.CENTER));
            header.setMinimumHeight(AndroidUtilities.dp(size / 2f));
            dialog.setCustomTitle(header);
            return this;
        }

        public Builder setBlurredBackground(boolean blur) {
            // Ignored: nothing is blurred here, whereas the host blurs what lies behind the
            // dialog.
            return this;
        }

        public AlertDialog create() {
            return dialog;
        }

        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    

        /** Dismisses the dialog that the builder makes. */
        public Runnable getDismissRunnable() {
            return dialog::dismiss;
        }

        /** A list of choices as the dialog's content: a tap calls the listener with its index and closes the dialog. */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            android.widget.LinearLayout list = new android.widget.LinearLayout(dialog.getContext());
            list.setOrientation(android.widget.LinearLayout.VERTICAL);
            for (int i = 0; i < items.length; i++) {
                int which = i;
                android.widget.TextView item = new android.widget.TextView(dialog.getContext());
                item.setText(items[i]);
                item.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                item.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(14), AndroidUtilities.dp(24), AndroidUtilities.dp(14));
                item.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                });
                list.addView(item);
            }
            dialog.setView(list);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEUTRAL, text, listener);
            return this;
        }

        public Builder setTopAnimation(int resId, int backgroundColor) {
            return setTopAnimation(resId, 94, false, backgroundColor);
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return this;
        }
    }

    /** Progress style 3 is the host's small loading dialog: a spinner and nothing else. */
    public AlertDialog(Context context, int progressStyle) {
        super(context);
        if (progressStyle == 3) {
            setView(new android.widget.ProgressBar(context));
        }
    }

    public void setCanCancel(boolean value) {
        setCancelable(value);
    }

    public static final int ALERT_TYPE_SPINNER = 3;
}
