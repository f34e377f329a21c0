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

    private android.widget.PopupMenu popupMenu;

    /** Adds a row to the item's popup menu; with rows, a tap opens the menu and a row reports its id. */
    public void addSubItem(int id, int icon, CharSequence text) {
        if (popupMenu == null) {
            popupMenu = new android.widget.PopupMenu(getContext(), this);
            popupMenu.setOnMenuItemClickListener(item -> {
                if (getParent() instanceof ActionBarMenu) {
                    ((ActionBarMenu) getParent()).parentActionBar.onMenuItemClick(item.getItemId());
                }
                return true;
            });
            setOnClickListener(v -> popupMenu.show());
        }
        // The platform PopupMenu does not show row icons unless setForceShowIcon is called, so
        // icons set here stay hidden; the host's popup shows them.
        popupMenu.getMenu().add(0, id, popupMenu.getMenu().size(), text).setIcon(icon);
    }

    public void setIcon(android.graphics.drawable.Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void showSubItem(int id) {
        if (popupMenu != null && popupMenu.getMenu().findItem(id) != null) {
            popupMenu.getMenu().findItem(id).setVisible(true);
        }
    }

    public void hideSubItem(int id) {
        if (popupMenu != null && popupMenu.getMenu().findItem(id) != null) {
            popupMenu.getMenu().findItem(id).setVisible(false);
        }
    }
}
