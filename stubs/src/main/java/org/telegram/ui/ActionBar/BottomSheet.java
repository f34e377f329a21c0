// Stand-in for the host's BottomSheet: a dialog that shows a custom view at the bottom.
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import org.telegram.messenger.UserConfig;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.telegram.messenger.AndroidUtilities;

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
            if (title != null) {
                addTitle();
            }
            return bottomSheet;
        }

        public Runnable getDismissRunnable() {
            return bottomSheet::dismiss;
        }

        /** Rows of an icon and a text; a tap reports the row's index. */
        public Builder setItems(CharSequence[] items, int[] icons, DialogInterface.OnClickListener onClickListener) {
            LinearLayout layout = new LinearLayout(bottomSheet.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < items.length; i++) {
                TextView row = new TextView(bottomSheet.getContext());
                row.setText(items[i]);
                row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                row.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
                row.setMinHeight(AndroidUtilities.dp(48));
                if (icons != null && i < icons.length && icons[i] != 0) {
                    row.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
                    row.setCompoundDrawablePadding(AndroidUtilities.dp(24));
                }
                int index = i;
                row.setOnClickListener(v -> onClickListener.onClick(bottomSheet, index));
                layout.addView(row);
            }
            return setCustomView(layout);
        }

        private CharSequence title;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
            return setItems(items, null, onClickListener);
        }

        /**
         * The value is dropped here and never reaches the sheet, while setApplyBottomPadding below
         * passes its value on.
         */
        public Builder setApplyTopPadding(boolean value) {
            return this;
        }

        public Builder setApplyBottomPadding(boolean value) {
            bottomSheet.setApplyBottomPadding(value);
            return this;
        }

        /** The title over the rows that setItems put in. */
        private void addTitle() {
            ViewGroup content = bottomSheet.findViewById(android.R.id.content);
            View rows = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
            if (rows instanceof LinearLayout) {
                TextView titleView = new TextView(bottomSheet.getContext());
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleView.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
                titleView.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(15), AndroidUtilities.dp(21), AndroidUtilities.dp(8));
                ((LinearLayout) rows).addView(titleView, 0);
            }
        }
    }

    protected int currentAccount = UserConfig.selectedAccount;

    /**
     * needFocus is ignored by this constructor, so the window stays focusable; the host's uses it
     * to decide whether the sheet takes keyboard focus.
     */
    public BottomSheet(Context context, boolean needFocus) {
        this(context);
    }

    public void setCustomView(View view) {
        view.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        setContentView(view);
    }

    protected boolean fullWidth;
    protected ViewGroup containerView;
    protected int backgroundPaddingLeft;
    private DialogInterface.OnDismissListener onHideListener;

    /**
     * Empty in this stub, so no padding is added under the content, unlike the host's sheet, which
     * pads its container.
     */
    public void setApplyBottomPadding(boolean value) {
    }

    /** Called when the sheet goes away, whoever listens for its dismissal. */
    public void setOnHideListener(DialogInterface.OnDismissListener listener) {
        onHideListener = listener;
    }

    protected boolean canDismissWithSwipe() {
        return true;
    }

    /** The container view that a subclass sets up is the sheet's content, full width if asked. */
    @Override
    protected void onStart() {
        super.onStart();
        if (containerView != null && containerView.getParent() == null) {
            setContentView(containerView);
        }
        if (fullWidth && getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (onHideListener != null) {
            onHideListener.onDismiss(this);
        }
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

    /**
     * Empty in this stub, unlike the host's, which adds padding above the sheet's content.
     */
    public void setApplyTopPadding(boolean value) {
    }

    /**
     * Empty in this stub, so nested scrolling is never turned on or off, unlike in the host's
     * sheet.
     */
    public void setAllowNestedScroll(boolean value) {
    }

    public void fixNavigationBar(int color) {
        if (getWindow() != null) {
            getWindow().setNavigationBarColor(color);
        }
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

    protected int backgroundPaddingTop;

    /** The sheet's background: the dialog colour with rounded top corners. */
    protected android.graphics.drawable.Drawable shadowDrawable = createShadowDrawable();

    private static android.graphics.drawable.Drawable createShadowDrawable() {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        float r = org.telegram.messenger.AndroidUtilities.dp(12);
        drawable.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        drawable.setColor(Theme.getColor(Theme.key_dialogBackground));
        return drawable;
    }

    public boolean isDismissed() {
        return !isShowing();
    }
}
