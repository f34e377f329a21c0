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
            return bottomSheet;
        }

        public Runnable getDismissRunnable() {
            return bottomSheet::dismiss;
        }

        public Builder setApplyTopPadding(boolean value) {
            return this;
        }

        public Builder setApplyBottomPadding(boolean value) {
            return this;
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

    /** A row of a sheet: an icon and a text. */
    public static class BottomSheetCell extends android.widget.TextView {

        public BottomSheetCell(Context context, int type) {
            super(context);
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
            setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            setGravity(Gravity.CENTER_VERTICAL);
            setCompoundDrawablePadding(org.telegram.messenger.AndroidUtilities.dp(30));
            setPadding(org.telegram.messenger.AndroidUtilities.dp(21), 0, org.telegram.messenger.AndroidUtilities.dp(21), 0);
            setMinHeight(org.telegram.messenger.AndroidUtilities.dp(48));
            setBackground(Theme.getSelectorDrawable(false));
        }

        public void setTextAndIcon(CharSequence text, int icon) {
            setText(text);
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }
}
