// Stand-in for the host's BottomSheet: a dialog that shows a custom view at the bottom.
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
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
            return bottomSheet;
        }

        public Runnable getDismissRunnable() {
            return bottomSheet::dismiss;
        }

        /** One row per item, with its icon; a tap dismisses and reports the row's index. */
        public Builder setItems(CharSequence[] items, int[] icons, DialogInterface.OnClickListener onClickListener) {
            LinearLayout linearLayout = new LinearLayout(bottomSheet.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            for (int a = 0; a < items.length; a++) {
                TextView textView = new TextView(bottomSheet.getContext());
                textView.setText(items[a]);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setMinHeight(AndroidUtilities.dp(48));
                textView.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
                textView.setCompoundDrawablePadding(AndroidUtilities.dp(24));
                if (icons != null && a < icons.length && icons[a] != 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(icons[a], 0, 0, 0);
                }
                int which = a;
                textView.setOnClickListener(v -> {
                    bottomSheet.dismiss();
                    if (onClickListener != null) {
                        onClickListener.onClick(bottomSheet, which);
                    }
                });
                linearLayout.addView(textView);
            }
            return setCustomView(linearLayout);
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
