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
    }

    protected int currentAccount = UserConfig.selectedAccount;

    public BottomSheet(Context context, boolean needFocus) {
        this(context);
    }

    public void setCustomView(View view) {
        view.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        setContentView(view);
    }

    protected Theme.ResourcesProvider resourcesProvider;

    /** Without focus the sheet's window takes no keyboard input, as the host's does. */
    public BottomSheet(Context context, boolean needFocus, Theme.ResourcesProvider resourcesProvider) {
        this(context);
        this.resourcesProvider = resourcesProvider;
        setFocusable(needFocus);
    }

    public int getThemedColor(int key) {
        return Theme.getColor(key, resourcesProvider);
    }

    public void setFocusable(boolean focusable) {
        if (getWindow() != null) {
            if (focusable) {
                getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else {
                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
    }

    public void setApplyTopPadding(boolean value) {
    }

    public void setApplyBottomPadding(boolean value) {
    }

    public void setAllowNestedScroll(boolean value) {
    }

    public void fixNavigationBar(int color) {
        if (getWindow() != null) {
            getWindow().setNavigationBarColor(color);
        }
    }
}
