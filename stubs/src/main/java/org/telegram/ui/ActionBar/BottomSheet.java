// Stand-in for the host's BottomSheet: a dialog that shows a custom view at the bottom.
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import org.telegram.messenger.UserConfig;

public class BottomSheet extends Dialog {

    public BottomSheet(Context context) {
        super(context);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public static class Builder {

        private final BottomSheet bottomSheet;

        public Builder(Context context) {
            bottomSheet = new BottomSheet(context);
        }

        public Builder setCustomView(View view) {
            view.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
            bottomSheet.setContentView(view);
            return this;
        }

        public BottomSheet create() {
            if (items != null) {
                showItems();
            }
            return bottomSheet;
        }

        public Runnable getDismissRunnable() {
            return bottomSheet::dismiss;
        }
    

        private CharSequence title;
        private CharSequence[] items;
        private android.content.DialogInterface.OnClickListener onItemClick;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Rows of text; a tap tells the listener the row's index and closes the sheet. */
        public Builder setItems(CharSequence[] items, android.content.DialogInterface.OnClickListener listener) {
            this.items = items;
            onItemClick = listener;
            return this;
        }

        public Builder setApplyTopPadding(boolean value) {
            return this;
        }

        public Builder setApplyBottomPadding(boolean value) {
            return this;
        }

        private void showItems() {
            Context context = bottomSheet.getContext();
            android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
            layout.setOrientation(android.widget.LinearLayout.VERTICAL);
            if (title != null) {
                android.widget.TextView titleView = new android.widget.TextView(context);
                titleView.setText(title);
                titleView.setTextSize(16);
                titleView.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
                titleView.setPadding(org.telegram.messenger.AndroidUtilities.dp(21), org.telegram.messenger.AndroidUtilities.dp(15), 0, org.telegram.messenger.AndroidUtilities.dp(8));
                layout.addView(titleView);
            }
            for (int i = 0; i < items.length; i++) {
                final int which = i;
                android.widget.TextView row = new android.widget.TextView(context);
                row.setText(items[i]);
                row.setTextSize(16);
                row.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                row.setMinHeight(org.telegram.messenger.AndroidUtilities.dp(48));
                row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                row.setPadding(org.telegram.messenger.AndroidUtilities.dp(21), 0, org.telegram.messenger.AndroidUtilities.dp(21), 0);
                row.setOnClickListener(v -> {
                    if (onItemClick != null) {
                        onItemClick.onClick(bottomSheet, which);
                    }
                    bottomSheet.dismiss();
                });
                layout.addView(row);
            }
            setCustomView(layout);
        }
    }

    protected int currentAccount = UserConfig.selectedAccount;

    public BottomSheet(Context context, boolean needFocus) {
        this(context);
    }

    public void setCustomView(View view) {
        view.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        setContentView(view);
    }
}
