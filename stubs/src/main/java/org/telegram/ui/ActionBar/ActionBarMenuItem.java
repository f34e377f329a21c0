// Stand-in for the host's action bar menu item: an icon button.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.ImageView;

public class ActionBarMenuItem extends ImageView {

    public ActionBarMenuItem(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setIcon(android.graphics.drawable.Drawable drawable) {
        setImageDrawable(drawable);
    }

    private android.widget.LinearLayout subMenu;
    private android.widget.PopupWindow popupWindow;

    /**
     * A row of this item's menu, which a tap on the item opens in a popup; a tap on the row closes
     * it and reports the row's id as the action bar's items do.
     */
    public android.widget.TextView addSubItem(int id, int icon, CharSequence text) {
        if (subMenu == null) {
            subMenu = new android.widget.LinearLayout(getContext());
            subMenu.setOrientation(android.widget.LinearLayout.VERTICAL);
            subMenu.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
            setOnClickListener(v -> {
                popupWindow = new android.widget.PopupWindow(subMenu, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.showAsDropDown(this);
            });
        }
        android.widget.TextView row = new android.widget.TextView(getContext());
        row.setTag(id);
        row.setText(text);
        row.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        row.setCompoundDrawablePadding(org.telegram.messenger.AndroidUtilities.dp(16));
        row.setPadding(org.telegram.messenger.AndroidUtilities.dp(16), org.telegram.messenger.AndroidUtilities.dp(12), org.telegram.messenger.AndroidUtilities.dp(24), org.telegram.messenger.AndroidUtilities.dp(12));
        row.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (getParent() instanceof ActionBarMenu) {
                ((ActionBarMenu) getParent()).parentActionBar.onMenuItemClick(id);
            }
        });
        subMenu.addView(row);
        return row;
    }

    public void showSubItem(int id) {
        android.view.View row = subMenu != null ? subMenu.findViewWithTag(id) : null;
        if (row != null) {
            row.setVisibility(VISIBLE);
        }
    }

    public void hideSubItem(int id) {
        android.view.View row = subMenu != null ? subMenu.findViewWithTag(id) : null;
        if (row != null) {
            row.setVisibility(GONE);
        }
    }
}
